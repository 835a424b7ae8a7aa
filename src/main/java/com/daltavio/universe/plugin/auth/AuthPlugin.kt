/*
 * Connects web-side calls to native token storage and a login bottom sheet. getToken returns a
 * stored token or opens the login sheet with an encoded callback URL. saveToken stores the data
 * that login produces, emits a saved or cleared event on AppScope, closes the sheet and asks the
 * event bus to open the callback URL. UniverseGlobal.authenticationIsLoading is shared state:
 * doLogin sets it when the sheet opens, closeLoginSheet clears it, and every entry point checks it
 * to block a second login. refreshToken and logout hand the call to authProvider through callback
 * objects.
 */
package com.daltavio.universe.plugin.auth

import android.os.Bundle
import authcallbacks.LogoutCallback
import authcallbacks.RefreshTokenCallback
import authevents.AppScope
import authevents.TokenClearedEvent
import authevents.TokenSavedEvent
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.daltavio.universe.events.UniverseEvent
import com.daltavio.universe.events.UniverseEventBus
import com.daltavio.universe.utils.UniverseGlobal
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.launch
import app.universe.AuthHelper
import app.universe.UniverseSheetFragment
import tokenstore.TokenStorage

@CapacitorPlugin(name = "Auth")
class AuthPlugin : Plugin() {
  /**
   * Argument keys read from each PluginCall, plus the rejection messages returned to the web side.
   */
  companion object {
    const val CALL_KEY_PUBLIC_KEY = "publicKey"
    private const val CALL_KEY_FORCE_LOGIN = "forceLogin"
    private const val CALL_KEY_CALLBACK_URL = "callbackUrl"
    private const val CALL_KEY_TOKEN_DATA = "data"

    private const val REJECT_NO_PUBLIC_KEY = "Must provide a $CALL_KEY_PUBLIC_KEY"
    private const val REJECT_NO_CALLBACK_URL = "Must provide a $CALL_KEY_CALLBACK_URL"
    private const val REJECT_NO_LOGIN_URL = "No login url set in android"
    private const val REJECT_NO_DATA = "Must provide a $CALL_KEY_TOKEN_DATA"
    const val REJECT_RE_LOGIN_REQUIRED = "Please login again"
    const val REJECT_NULL_CONTEXT_ERROR = "Android null context error"
    const val REJECT_NULL_AUTH_PROVIDER = "Null AuthProvider"
    private const val REJECT_AUTH_IN_PROGRESS = "Authentication in progress"

    private const val SHEET_TAG = "LoginBottomSheet"
    private const val TAG = "AuthPlugin"
  }

  /**
   * The loading flag is cleared only when a sheet with this tag is found and added. If the cast
   * fails, only the flag is reset. runCatching swallows any dismissal failure.
   */
  private fun closeLoginSheet() {
    bridge?.activity?.supportFragmentManager?.findFragmentByTag(SHEET_TAG)?.let { fragment ->
      if (fragment.isAdded) {
        UniverseGlobal.authenticationIsLoading = false
        runCatching { (fragment as? UniverseSheetFragment)?.dismissAllowingStateLoss() }
      }
    }
  }

  /**
   * Cookies and the WebView cache are cleared before the login page loads. The cache clear is
   * posted to the UI thread because WebView must be touched there.
   */
  private fun doLogin(url: String, call: PluginCall) {
    TokenStorage.clearCookies(context)
    bridge?.activity?.runOnUiThread { bridge.webView?.clearCache(true) }
    bridge?.activity?.supportFragmentManager?.let { manager ->
      // A login already in progress opens no second sheet; the caller rejects the call.
      if (!UniverseGlobal.authenticationIsLoading) {
        UniverseGlobal.authenticationIsLoading = true
        runCatching {
          // The sheet is shown only while the fragment manager's state is not saved.
          if (!manager.isStateSaved) {
            UniverseSheetFragment().also {
              it.arguments = Bundle().apply {
                putString("url", url)
                // The sheet gets the login URL and is made non-dismissible.
                putBoolean("isDismissible", false)
              }
            }.show(manager, SHEET_TAG)
          } else {
            // No sheet is shown, so no login is in progress.
            UniverseGlobal.authenticationIsLoading = false
          }
        }.onFailure { UniverseGlobal.authenticationIsLoading = false }
      }
    }
  }

  private fun openCallbackUrl(callbackUrl: String) {
    // TAG is passed as the event source on the bus.
    UniverseEventBus.sendEvent(UniverseEvent.OpenCallbackUrl(callbackUrl), TAG)
  }

  @PluginMethod
  @Throws(UnsupportedEncodingException::class)
  fun getToken(call: PluginCall) {
    val publicKey = call.getString(CALL_KEY_PUBLIC_KEY, null)
    val forceLogin = call.getBoolean(CALL_KEY_FORCE_LOGIN, false)
    val callbackUrl = call.getString(CALL_KEY_CALLBACK_URL, null)
    if (publicKey.isNullOrBlank()) {
      call.reject(REJECT_NO_PUBLIC_KEY)
    } else if (callbackUrl.isNullOrBlank()) {
      call.reject(REJECT_NO_CALLBACK_URL)
    } else {
      // A missing or blank login URL rejects the call, and .let { null } then ends the chain so the next
      // block is skipped.
      UniverseGlobal.authProvider?.loginUrl.orEmpty()
        ?.let { loginUrl -> if (loginUrl.isBlank()) call.reject(REJECT_NO_LOGIN_URL).let { null } else loginUrl }
        ?.let { loginUrl ->
          val encodedCallbackUrl = URLEncoder.encode(callbackUrl, StandardCharsets.UTF_8.name())
          if (forceLogin == true) {
            if (bridge != null && bridge.context != null) {
              doLogin("$loginUrl?$CALL_KEY_CALLBACK_URL=$encodedCallbackUrl", call)
            }
            call.reject(REJECT_AUTH_IN_PROGRESS)
          } else {
            (bridge.context?.let { context ->
              val token = TokenStorage.getStoredToken(context, publicKey)
              // No stored token for this public key starts a login, unless one is already in
              // progress.
              if (token.isNullOrBlank()) {
                if (!UniverseGlobal.authenticationIsLoading) {
                  doLogin("$loginUrl?$CALL_KEY_CALLBACK_URL=$encodedCallbackUrl", call)
                  // After the sheet opens, the call is rejected with "Please login again", so the
                  // token only reaches the web side after saveToken.
                  call.reject(REJECT_RE_LOGIN_REQUIRED)
                } else {
                  call.reject(REJECT_AUTH_IN_PROGRESS)
                }
              } else {
                // Resolves { data: token }.
                call.resolve(JSObject().apply { put(CALL_KEY_TOKEN_DATA, token) })
              }
            }) ?: call.reject(REJECT_NULL_CONTEXT_ERROR)
          }
        }
    }
  }

  @PluginMethod
  fun logout(call: PluginCall) {
    // Logout needs a context. The call goes to LogoutCallback, and a null authProvider rejects it.
    bridge.context?.let {
      bridge?.activity?.runOnUiThread { bridge.webView?.clearCache(true) }
      UniverseGlobal.authProvider?.logout(LogoutCallback(call, bridge.context))
        ?: call.reject(REJECT_NULL_AUTH_PROVIDER)
    } ?: call.reject(REJECT_NULL_CONTEXT_ERROR)
  }

  @PluginMethod
  fun refreshToken(call: PluginCall) {
    val publicKey = call.getString(CALL_KEY_PUBLIC_KEY, null)
    val callbackUrl = call.getString(CALL_KEY_CALLBACK_URL, null)
    if (publicKey.isNullOrBlank()) {
      call.reject(REJECT_NO_PUBLIC_KEY)
    } else if (callbackUrl.isNullOrBlank()) {
      call.reject(REJECT_NO_CALLBACK_URL)
    } else {
      // The refresh token is read under "refresh_token" for this public key. If it is missing, a
      // full login is needed, not a refresh.
      TokenStorage.getStoredValue(bridge.context, publicKey, "refresh_token").let { token ->
        if (token.isNullOrBlank()) {
          call.reject(REJECT_RE_LOGIN_REQUIRED)
        } else if (UniverseGlobal.authenticationIsLoading) {
          call.reject(REJECT_AUTH_IN_PROGRESS)
        } else {
          UniverseGlobal.authProvider?.refreshToken(
              publicKey,
              callbackUrl,
              RefreshTokenCallback(bridge?.context, publicKey, call))
            ?: call.reject(REJECT_NULL_AUTH_PROVIDER)
        }
      }
    }
  }

  @PluginMethod
  fun saveToken(call: PluginCall) {
    val publicKey = call.getString(CALL_KEY_PUBLIC_KEY, null)
    val callbackUrl = call.getString(CALL_KEY_CALLBACK_URL, null)
    val data = call.getString(CALL_KEY_TOKEN_DATA, null)
    if (publicKey.isNullOrBlank()) {
      call.reject(REJECT_NO_PUBLIC_KEY)
    } else if (callbackUrl.isNullOrBlank()) {
      call.reject(REJECT_NO_CALLBACK_URL)
    } else if (data == null) {
      call.reject(REJECT_NO_DATA)
    } else if (TokenStorage.saveToken(bridge.context, publicKey, data)) {
      val accessToken = AuthHelper.getAccessToken(context)
      // The id token is read only when an access token exists. If either is blank,
      // TokenClearedEvent is emitted instead of TokenSavedEvent.
      val idToken = if (accessToken.isNullOrBlank()) null else AuthHelper.getIdToken(context)
      if (idToken.isNullOrBlank()) {
        // Emitting is launched on AppScope.scope so this method does not suspend.
        AppScope.scope.launch { AppScope.events.emit(TokenClearedEvent) }
      } else {
        val event = TokenSavedEvent(AuthHelper.getAccessToken(context).orEmpty(), AuthHelper.getIdToken(context).orEmpty())
        AppScope.scope.launch { AppScope.events.emit(event) }
      }
      val result = JSObject().apply { put("status", true) }
      // The sheet is closed, which resets the loading flag, before the callback URL opens and the
      // call resolves with { status: true }.
      closeLoginSheet()
      openCallbackUrl(callbackUrl)
      call.resolve(result)
    } else {
      call.reject(REJECT_NULL_CONTEXT_ERROR)
    }
  }

}
