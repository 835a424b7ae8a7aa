/*
 * Application subclass that sets up process-wide services at start. It records itself in a static
 * field, initialises Firebase and analytics, logs an app-open event, stores the application id,
 * starts Adjust, registers the activity lifecycle callbacks, starts Koin with the app's modules,
 * and then sets up the auth plugin and push notifications. Each setup writes into a shared holder
 * object under that holder's lock and initialized flag or status, so running it again leaves the
 * first setup in place. initNotifications needs the dependency container to be started already,
 * because it fetches its HTTP client from the root scope.
 */
package com.brivivia.telkomselku

import analytics.AnalyticsManager
import app.analytics.initAnalyticsProviders
import app.analytics.PluginDispatchLambda
import app.remoteconfig.RemoteConfig

import analyticsstate.InitStatus

import appinfo.AppInfo
import appsetup.FirebaseAppProvider

import app.universe.AuthHelper

import okhttp3.OkHttpClient

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Build
import android.os.Bundle

import app.AppBundles
import app.lifecycle.AppLifecycleCallbacks
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel

import com.appsflyer.AFLogger
import com.appsflyer.AppsFlyerLib
import org.koin.core.qualifier.named
import org.koin.core.context.startKoin
import com.daltavio.universe.plugin.analytics.AnalyticsPlugin
import com.daltavio.universe.plugin.auth.AuthPlugin
import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin
import com.brivivia.telkomselku.utils.BaseConfig


import kotlinx.coroutines.launch

import org.koin.core.context.GlobalContext

import analytics.AnalyticsLogger



import app.push.channel.ChannelConfig

import app.push.NotificationChannelCreator
import app.push.PushTokenManager
import app.push.PushTopicManager
import notificationtoken.NotificationTokenUseCases

open class MyTselGoApplication : Application() {


    companion object {
        /**
         * Set at the start of onCreate and null before then.
         */
        @JvmField
        var instance: MyTselGoApplication? = null

        //init auth สำหรับการ start เอาข้อมูลจาก BaseConfig
        @JvmStatic
        fun initAuthPlugin() {
            val authPublicKey = BaseConfig.authPublicKey
            synchronized(AuthHelper.lock) {
                if (!AuthHelper.initialized) {
                    AuthHelper.publicKey = authPublicKey
                    AuthHelper.plugin = AuthPlugin()
                    AuthHelper.initialized = true
                }
            }
        }
    }

    fun initNotifications() {
        val scope = PushTopicManager.scope
        val application = applicationContext
        // Throws IllegalStateException if the container has not been started; onCreate calls this
        // without catching it, so the app start fails.
        val koinApplication = GlobalContext.getKoinApplicationOrNull() ?: throw IllegalStateException("KoinApplication has not been started")
        val qualifier = named("NotificationOkHttp")
        // The client is looked up by qualifier from the root scope; the token use cases' HTTP client
        // (lazyinit.ClientInitializer) runs on this same instance.
        val okHttpClient: OkHttpClient = koinApplication.koin.get(OkHttpClient::class, qualifier, null)

        // Below API 24 no channel config is built, so no channel is created.
        val channelConfig = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            ChannelConfig(
                "default",
                "default",
                "",
                NotificationManager.IMPORTANCE_HIGH,
                Notification.VISIBILITY_PUBLIC,
                null,
                true,
                true,
                null
            )
        }
        else null
        // Channel creation and the icon run on every call, but the plugin, token use cases and
        // token manager are set up only while initialized is still false.
        synchronized(PushTopicManager.lock) {
            if (channelConfig != null) {
                NotificationChannelCreator.createChannel(application, channelConfig)
            }
            PushTopicManager.notificationIcon = R.drawable.universe_logo
            if (!PushTopicManager.initialized) {
                if (PushTopicManager.plugin == null) {
                    PushTopicManager.plugin = PushNotificationsPlugin()
                }
                NotificationTokenUseCases.install()
                // The token manager is built from the use cases installed just above, so install
                // must run first.
                if (PushTopicManager.tokenManager == null) {
                    PushTopicManager.tokenManager = PushTokenManager(
                        NotificationTokenUseCases.bindNotificationTokenUseCase,
                        NotificationTokenUseCases.syncNotificationTokenUseCase,
                        NotificationTokenUseCases.unbindNotificationTokenUseCase,
                    )
                }
                PushTopicManager.initialized = true
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Stored first so code reached from the rest of onCreate can already read instance.
        instance = this
        FirebaseAppProvider.initialize(this)
        // Melakukan inisiasi config analitik dan analytics plugin
        val appsFlyerKey = BaseConfig.appsFlyerKey
        // status is read before the lock and set to PROCESS before entering it, so a caller
        // arriving mid-setup skips it, and the second check inside the lock keeps setup from
        // running twice.
        if (AnalyticsManager.status != InitStatus.PROCESS) {
            if (AnalyticsManager.status != InitStatus.INITIATED) {
                AnalyticsManager.status = InitStatus.PROCESS
                synchronized(AnalyticsManager.lock) {
                    if (AnalyticsManager.status != InitStatus.INITIATED) {
                        AppsFlyerLib.getInstance().init(appsFlyerKey, null, this)
                        AppsFlyerLib.getInstance().setDebugLog(true)
                        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE)
                        AppsFlyerLib.getInstance().start(this)
                        // The providers' start and the Analytics plugin read the remote config.
                        RemoteConfig.initialize(this)
                        // use AnalyticsManager's scope
                        AnalyticsManager.scope.launch {
                            initAnalyticsProviders(this@MyTselGoApplication, appsFlyerKey)
                        }
                        // An AnalyticsPlugin is created only if none exists yet, so one set
                        // earlier is kept.
                        if (AnalyticsManager.plugin == null) {
                            AnalyticsManager.plugin = AnalyticsPlugin()
                        }
                        AnalyticsManager.status = InitStatus.INITIATED
                    }
                }
            }
        }
        val logMap: Bundle = AppBundles.bundleOf(
            "description" to "App opened"
        )
        // Contoh pemanggilan log analytic (tracking event)
        AnalyticsLogger.getInstance().logEvent("app_open", logMap)
        val adjustConfig = AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", "production")
        adjustConfig.setLogLevel(LogLevel.WARN)
        Adjust.initSdk(adjustConfig)
        registerActivityLifecycleCallbacks(AppLifecycleCallbacks())

        // Simpan applicationId aplikasi
        AppInfo.applicationId = "com.brivivia.telkomselku"
        startKoin { PluginDispatchLambda(27, this@MyTselGoApplication)(this) }
        initAuthPlugin()
        initNotifications()
    }
}
