/*
 * Ends the SSO session of one token id. It sends the configured client id and a cookie string
 * that embeds the token.
 */
package ciam.session

import retrofit2.Response

import com.brivivia.telkomselku.utils.BaseConfig

class SessionCookieRequestCoroutine(
  private val manager: AuthSessionManager,
  private val ssoToken: String
) {
  suspend operator fun invoke(): Response<*> {
      return manager.remote.ciamRemoteAPI.endSession(BaseConfig.getCIAMClientId(), "iPlanetDirectoryPro=$ssoToken")
  }
}
