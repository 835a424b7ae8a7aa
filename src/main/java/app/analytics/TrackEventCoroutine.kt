/*
 * Sends one event to the analytics providers matching the engines configured for a key, and
 * reports through the plugin call's success and error callbacks. An empty key or a failed lookup
 * becomes a null config, which routes the event to Firebase. A failed validation or an empty
 * provider match ends with a single error callback. Otherwise every matching provider tracks the
 * event and shares one total, message list, flag, counter and lock with the others.
 */
package app.analytics

import analytics.AnalyticsController
import android.util.Log
import app.analytics2.AllFailedCallback
import app.analytics2.AllSucceededCallback
import app.analytics2.AnalyticsProviderManager
import com.getcapacitor.JSObject
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticEngineConfig
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticEngineKey
import com.daltavio.universe.plugin.analytics.domain.model.AnalyticsEngineType
import kotlin.jvm.internal.Ref

/**
 * Looks up the engine configuration for [engineKey], then tracks [eventName] on every
 * registered analytics provider that matches the configured engines (Firebase when none
 * are configured).
 */
internal suspend fun trackEvent(
    engineKey: String?,
    controller: AnalyticsController,
    eventName: String,
    eventProperties: JSObject,
    successCallback: (String) -> Unit,
    errorCallback: (Throwable) -> Unit,
) {
  val result: AnalyticEngineConfig? = try {
    // A null or empty key skips the lookup, which leaves no engines and sends the event to
    // Firebase.
    if (engineKey.isNullOrEmpty()) {
      null
    } else {
      controller.getAnalyticEngineConfigUseCase(AnalyticEngineKey(engineKey))
    }
  } catch (e: Exception) {
    Log.w("UniverseAnalytics", "AnalyticsPluginController trackEvent: ${e.message}")
    null
  }
  Log.d("UniverseAnalytics", "AnalyticsPluginController trackEvent result: $result")

  val engineTypes = result?.engine?.values ?: emptyList()

  val validationError = when {
    // The checks run in this order, so only the first failing one is reported.
    !AnalyticsProviderManager.isInitialized -> Throwable("AnalyticsProviderManager is not initialized")
    AnalyticsProviderManager.providers.isEmpty() -> Throwable("No analytics provider is initialized")
    eventName.isBlank() -> Throwable("Event name is required")
    else -> null
  }

  if (validationError != null) {
    errorCallback.invoke(validationError)
    return
  }

  val targetProviders = if (engineTypes.isEmpty()) {
    // Matching ignores case, so a provider named "Firebase" qualifies.
    AnalyticsProviderManager.providers.filter { it.name.equals("firebase", ignoreCase = true) }
  } else {
    // Names are lowercased before fromRaw, and distinctBy keeps only the first provider of each
    // name, so a duplicate name tracks the event once.
    AnalyticsProviderManager.providers.filter { provider ->
      engineTypes.contains(AnalyticsEngineType.fromRaw(provider.name.lowercase()))
    }
      .distinctBy { it.name }
  }

  if (targetProviders.isEmpty()) {
    errorCallback.invoke(Throwable("No analytics provider is available for specified engine types"))
    return
  }

  val total = targetProviders.size
  val messages = arrayListOf<String>()
  // Ref holders let the per-provider callbacks change shared counts; sync is the single lock they
  // all receive.
  val anyOk = Ref.BooleanRef()
  val successCount = Ref.IntRef()
  val sync = Any()

  // Every provider gets its own callbacks; they share the counters, messages and lock.
  targetProviders.forEach { provider ->
    provider.track(
      eventName,
      eventProperties,
      AllSucceededCallback(total, successCallback, errorCallback, sync, messages, anyOk, successCount),
      AllFailedCallback(total, successCallback, errorCallback, sync, messages, anyOk, successCount),
    )
  }
}
