/*
 * Forwards its session to the shared SessionJobs events object when run.
 */
package app.cache.jobs

import app.session.Session

class ObserveSessionCoroutine(val session: Session) {
    suspend fun run() {
        SessionJobs.events.b(session)
    }
}
