/*
 * Requests session cookies for one SSO token. It sends the configured client id and a cookie
 * string that embeds the token.
 */
package ciam.session

import retrofit2.Response

import com.brivivia.telkomselku.utils.BaseConfig

class SessionCookieRequestCoroutine(
  private val manager: AuthSessionManager,
  private val ssoToken: String
) {
  suspend operator fun invoke(): Response<*> {
      return manager.remote.ciamRemoteAPI.getSessionCookies(BaseConfig.getCIAMClientId(), "iPlanetDirectoryPro=$ssoToken")
  }
}
