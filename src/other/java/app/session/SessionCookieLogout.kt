/*
 * Logs one session out by calling the API's logout with the session id sent as the
 * iPlanetDirectoryPro cookie.
 */
package app.session

class SessionCookieLogout(
    val repository: SessionRepository,
    val sessionId: String,
) {
    suspend operator fun invoke(): Any {
        return repository.api.service.logout(
            next = "YOUR_CLIENT_ID",
            cookies = "iPlanetDirectoryPro=" + sessionId
        )
    }
}
