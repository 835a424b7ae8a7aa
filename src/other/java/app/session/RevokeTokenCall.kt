package app.session

import com.brivivia.telkomselku.data.model.RevokeTokenRequest

class RevokeTokenCall(
        val `$this_LoginSession`: SessionRepository,
        val `$idToken`: String,
) {

    suspend operator fun invoke(): Any {
        // The revoke request carries the id token, client id and client secret, in that order.
        val build = RevokeTokenRequest(`$idToken`, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
        return `$this_LoginSession`.api.service.revokeToken(build)
    }
}
