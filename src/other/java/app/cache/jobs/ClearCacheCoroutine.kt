/*
 * Forwards its cache to the shared CacheJobs events object when run.
 */
package app.cache.jobs

import app.cache.Cache

class ClearCacheCoroutine(val cache: Cache) {
    suspend fun run() {
        CacheJobs.events.b(cache)
    }
}
