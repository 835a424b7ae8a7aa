/*
 * Sends a revoke request for one id token through the repository's API service and returns that
 * call's result unchanged.
 */
package app.session

import com.brivivia.telkomselku.data.model.RevokeTokenRequest

class RevokeTokenCall(
        val repository: SessionRepository,
        val idToken: String,
) {

    suspend operator fun invoke(): Any {
        val request = RevokeTokenRequest(idToken, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
        return repository.api.service.revokeToken(request)
    }
}
