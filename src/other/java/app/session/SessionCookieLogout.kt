package app.session

class SessionCookieLogout(
    val `$this_LoginSession`: SessionRepository,
    val `$sesiId`: String,
) {
    /**
     * Ends the session by sending the stored session id as the iPlanetDirectoryPro cookie.
     */
    suspend operator fun invoke(): Any {
        return `$this_LoginSession`.api.service.logout(
            next = "YOUR_CLIENT_ID",
            cookies = "iPlanetDirectoryPro=" + `$sesiId`
        )
    }
}
