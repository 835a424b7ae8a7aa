/*
 * Robolectric test of the Application declared in the manifest, which Robolectric creates before
 * the test method runs, so its start sees the server that the class-level setup started first. The
 * test reads Koin's global container to check that the app's definitions are registered and each
 * one resolves. It also checks that the start filled the auth, analytics and push holders and
 * created the default notification channel. Calling the start a second time must fail at Koin and
 * leave the container and holders with their first instances.
 */
package com.brivivia.telkomselku

import analytics.AnalyticsManager
import android.app.NotificationManager
import android.content.Context
import app.push.PushTopicManager
import app.universe.AuthHelper
import appinfo.AppInfo
import com.google.firebase.FirebaseApp
import network.BasicApi
import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.error.KoinAppAlreadyStartedException
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import server.StandInServer

/**
 * instanceRegistry is marked as Koin internal API, so it needs this opt-in.
 */
@OptIn(KoinInternalApi::class)
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        private lateinit var server: StandInServer

        // Runs before Robolectric creates the test's Application, so its start sees the setting.
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer().start(0)
            System.setProperty("app.server", server.url())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            System.clearProperty("app.server")
            server.stop()
        }
    }

    @Test
    fun theManifestsApplicationStartsKoinWithTheAppsDefinitionsAndTheHolders() {
        val app = RuntimeEnvironment.getApplication() as MyTselGoApplication
        assertSame(app, MyTselGoApplication.instance)
        assertNotNull(FirebaseApp.getInstance())
        assertEquals("com.brivivia.telkomselku", AppInfo.applicationId)

        val koin = GlobalContext.get()
        // One definition can be registered under several keys, so distinct reduces the list to one
        // entry per definition.
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        // A name is the type's simple name plus "@" and the qualifier, if there is one, for
        // example "Retrofit@BasicRetrofit" or plain "BasicApi".
        val names = definitions.map { it.primaryType.simpleName + (it.qualifier?.let { q -> "@" + q.value } ?: "") }
        for (name in listOf("OkHttpClient@NotificationOkHttp", "OkHttpClient", "Retrofit@BasicRetrofit",
                "Retrofit@CiamRetrofit", "BasicApi", "CiamApi", "LiteConfigRequestSender", "CiamAuthRepository",
                "LiteConfigFetcher")) {
            assertTrue("$name in $names", name in names)
        }
        // Each definition is resolved once, so a definition whose dependencies cannot be built
        // fails the test here.
        definitions.forEach { assertNotNull(koin.get<Any>(it.primaryType, it.qualifier)) }
        assertSame(app, koin.get<Context>())
        // The base URL comes from the app.server property set before the Application started.
        assertTrue(koin.get<Retrofit>(named("BasicRetrofit")).baseUrl().toString().startsWith(server.url()))
        assertNotNull(koin.get<BasicApi>())

        val auth = AuthHelper.plugin
        assertNotNull(auth)
        assertTrue(AuthHelper.initialized)
        val analytics = AnalyticsManager.plugin
        assertNotNull(analytics)
        val push = PushTopicManager.plugin
        assertNotNull(push)
        assertEquals(R.drawable.universe_logo, PushTopicManager.notificationIcon)
        val channel = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel("default")
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)

        // A second start throws at Koin's start and keeps the first container and holders.
        assertThrows(KoinAppAlreadyStartedException::class.java) { app.onCreate() }
        // The holder setup steps run again on their own after the failed start. The assertSame
        // checks below require them to keep the first plugins.
        MyTselGoApplication.initAuthPlugin()
        app.initNotifications()
        assertSame(koin, GlobalContext.get())
        assertSame(auth, AuthHelper.plugin)
        assertSame(analytics, AnalyticsManager.plugin)
        assertSame(push, PushTopicManager.plugin)
    }
}
