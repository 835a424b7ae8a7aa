/*
 * Revokes one token value through the remote API. The request pairs the value with the configured
 * client id and client secret.
 */
package ciam.session

import retrofit2.Response

import com.brivivia.telkomselku.data.model.RevokeTokenRequest
import com.brivivia.telkomselku.utils.BaseConfig

class RevokeTokenCoroutine(
  private val manager: AuthSessionManager,
  private val tokenValue: String
) {
  suspend operator fun invoke(): Response<*> {
      // The argument order is token, client id, secret.
      val request = RevokeTokenRequest(
          tokenValue,
          BaseConfig.getCIAMClientId(),
          BaseConfig.getCIAMClientSecret()
      )
      return manager.remote.ciamRemoteAPI.revoke(request)
  }
}
