/*
 * Refreshes the token through the remote API. It combines stored credentials with the WebView
 * cookies held for the given url.
 */
package ciam.session

import retrofit2.Response

import android.content.Context
import android.webkit.CookieManager

import com.brivivia.telkomselku.utils.BaseConfig

import app.universe.AuthHelper

import tokenstore.TokenStorage

class AuthSessionManager(
  val remote: CiamAuthRepository,
  val appContext: Context,
) {
  suspend fun refreshToken(url: String): Response<*> {
      // The stored token id becomes the SSO token argument, or an empty string when nothing is
      // stored.
      val ssoToken = TokenStorage.getStoredValue(appContext, AuthHelper.getPublicKey(), "token_id") ?: ""
      val storedTokenId = TokenStorage.getStoredValue(appContext, AuthHelper.getPublicKey(), "token_id")
      val rawCookie = CookieManager.getInstance().getCookie(url)

      // Example: cookie "a=1" with stored id "x" becomes "a=1;iPlanetDirectoryPro=x". A cookie
      // that already contains that name passes unchanged, as does a cookie with no stored id, and
      // no cookie gives "".
      val cookie = when {
          rawCookie?.contains("iPlanetDirectoryPro") == true -> rawCookie
          rawCookie != null -> {
              storedTokenId?.let { "$rawCookie;iPlanetDirectoryPro=$it" } ?: rawCookie
          }
          else -> null
      } ?: ""
      // Arguments in order: grant type, client id, client secret, redirect target, SSO token,
      // resolved cookie string.
      return remote.ciamRemoteAPI.refreshToken(
          "refresh_token",
          BaseConfig.getCIAMClientId(),
          BaseConfig.getCIAMClientSecret(),
          "https://account.example/basic/callback",
          ssoToken,
          cookie
      )
  }
}
