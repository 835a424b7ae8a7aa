/*
 * Application subclass that sets up process-wide services at start. It records itself in a static
 * field, initialises Firebase and analytics, logs an app-open event, stores the application id,
 * and then sets up the auth plugin and push notifications. Each setup writes into a shared holder
 * object under that holder's lock and initialized flag or status, so running it again leaves the
 * first setup in place. initNotifications needs the dependency container to be started already,
 * because it fetches its HTTP client from the root scope.
 */
package com.brivivia.telkomselku

import analytics.AnalyticsManager
import app.analytics.InitAnalyticsProvidersCoroutine
import app.analytics.PluginDispatchLambda

import analyticsstate.InitStatus

import appsetup.AppIdentity
import appsetup.FirebaseAppProvider

import attribution.AppsFlyerInitializer

import app.universe.AuthHelper

import http.HttpClient

import android.app.Application
import android.os.Build
import android.os.Bundle

import bundles.AppBundles

import com.appsflyer.AFLogger
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.internal.measurement.B1_2
import com.google.android.gms.internal.measurement.K1_2
import com.google.firebase.messaging.s_2
import com.daltavio.universe.plugin.analytics.AnalyticsPlugin
import com.daltavio.universe.plugin.auth.AuthPlugin
import com.daltavio.universe.plugin.pushnotifications.PushNotificationsPlugin
import com.brivivia.telkomselku.utils.BaseConfig

import contextactions.ContextAction

import coroutines.launch

import di.DependencyContainer

import eventlog.AnalyticsLogger

import notificationtoken.NotificationTokenUseCases

import pushclient.ClientCallback
import pushclient.ClientCallbackWrapper

import pushconfig.AuthKey
import pushconfig.ChannelConfig
import pushconfig.HttpClientHolder
import pushconfig.NotificationConfig

import app.push.NotificationChannelCreator
import app.push.PushTopicManager

import registry.KoinRegistry

class MyTselGoApplication : Application() {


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
        val baseConfig = BaseConfig
        // Throws IllegalStateException if the container has not been started; onCreate calls this
        // without catching it, so the app start fails.
        val koinApplication = DependencyContainer.application ?: throw IllegalStateException("KoinApplication has not been started")
        val qualifier = B1_2.p0("NotificationOkHttp")
        // The client is looked up by qualifier from the root scope, and the same instance feeds
        // both the NotificationConfig and the ClientCallback below.
        val okHttpClient: HttpClient = (koinApplication.koin as KoinRegistry).rootScope.get(qualifier, null, HttpClient::class)

        // Below API 24 no channel config is built, so no channel is created and NotificationConfig
        // receives null.
        val channelConfig = if (Build.VERSION.SDK_INT >= 24)
        {
            ChannelConfig(
                "default",
                "default",
                "",
                4,
                1,
                null,
                true,
                true,
                null
            )
        }
        else null
        val notificationConfig = NotificationConfig(
            HttpClientHolder(okHttpClient),
            AuthKey(baseConfig.authPublicKey),
            channelConfig,
        )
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
                val appContext = application.applicationContext
                NotificationTokenUseCases.install(
                    ContextAction(appContext, 15),
                    ClientCallbackWrapper(ClientCallback(okHttpClient))
                )
                // The token manager is built from the use cases installed just above, so install
                // must run first.
                if (PushTopicManager.tokenManager == null) {
                    PushTopicManager.tokenManager = s_2(
                        NotificationTokenUseCases._bindNotificationTokenUseCase,
                        NotificationTokenUseCases._syncNotificationTokenUseCase,
                        NotificationTokenUseCases._unbindNotificationTokenUseCase,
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
                        AppsFlyerInitializer.initialize(this)
                        AppsFlyerLib.getInstance().init(appsFlyerKey, null, this)
                        AppsFlyerLib.getInstance().setDebugLog(true)
                        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE)
                        AppsFlyerLib.getInstance().start(this)
                        // use AnalyticsManager's scope
                        AnalyticsManager.scope.launch(
                            block = InitAnalyticsProvidersCoroutine(this, appsFlyerKey, null)
                        )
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
        AnalyticsLogger.getInstance().logEvent("app_open", logMap);

        // Simpan applicationId aplikasi
        AppIdentity.applicationId = "com.brivivia.telkomselku"
        K1_2.b0(PluginDispatchLambda(27, this))
        initAuthPlugin()
        initNotifications()
    }
}
