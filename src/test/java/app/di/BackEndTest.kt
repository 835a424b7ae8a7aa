/*
 * Robolectric tests that build the app's Koin modules into a Koin application of their own and run
 * its clients against a StandInServer, which the app finds through the app.server property.
 * Sessions are made by signing in at CiamRoutes and saving the tokens in TokenStorage, and the
 * refresh, logout and notification-token tests start from them. Firebase Analytics calls are
 * caught by the RecordingAnalytics shadow named in @Config. Its lists are static, so they are
 * cleared before each test.
 */
package app.di

import android.app.Application
import analytics.RecordingAnalytics
import app.liteconfig.LiteConfigFetcher
import app.notification.NotificationService
import ciam.session.AuthSessionManager
import ciam.session.RevokeAllSessionsCoroutine
import com.brivivia.telkomselku.utils.BaseConfig
import domain.LiteConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.dsl.koinApplication
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import params.AuthParam
import params.LanguageParam
import params.TokenParam
import result.AuthSuccess
import server.CiamRoutes
import server.NotificationTokenRoutes
import server.StandInServer
import tokenstore.TokenStorage

/** The back-end clients, as the app's Koin modules build them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class BackEndTest {

    private lateinit var server: StandInServer
    private lateinit var app: Application
    private lateinit var koin: Koin

    @Before
    fun start() {
        // The recorded lists are static and would otherwise still hold events from earlier tests.
        RecordingAnalytics.clear()
        server = StandInServer().start(0)
        System.setProperty("app.server", server.url())
        app = RuntimeEnvironment.getApplication()
        // koinApplication builds a container that is not registered as the global one, so each
        // test gets fresh definitions, and stop closes it.
        koin = koinApplication { androidContext(app); modules(AppModules.modules) }.koin
    }

    @After
    fun stop() {
        koin.close()
        System.clearProperty("app.server")
        server.stop()
    }

    @Test
    fun liteConfigIsFetchedMappedWithDefaultsAndLogged() = runBlocking {
        val result = koin.get<LiteConfigFetcher>().fetchLiteConfig()
        val host = server.url().removePrefix("http://")
        assertEquals(
            AuthSuccess(LiteConfig("", server.url() + "/home", false, false, server.url() + "/login", "full",
                server.url() + "/payment", listOf(host.substringBefore(':')))),
            result,
        )
        // Exactly one api_hit event is expected from the fetch, and its api_status parameter must
        // read success.
        assertEquals(listOf("api_hit"), RecordingAnalytics.events)
        assertEquals("success", RecordingAnalytics.params[0].getString("api_status"))
    }

    /** Signs in at the identity server, as the login page does, and stores the tokens it gives. */
    private fun signIn(publicKey: String): String {
        // Each public key signs in as its own user, and the token response is kept as a JSON
        // string.
        val tokens = CiamRoutes.of(server).signIn("user-$publicKey").toString()
        assertTrue(TokenStorage.saveToken(app, publicKey, tokens))
        return tokens
    }

    @Test
    fun tokenRefreshGivesNewTokensForTheStoredSession() = runBlocking {
        val old = signIn(BaseConfig.authPublicKey)
        val response = koin.get<AuthSessionManager>().refreshToken(server.url() + "/home")
        // The refresh response body is stored over the old tokens, as a new sign-in result would
        // be.
        assertTrue(TokenStorage.saveToken(app, BaseConfig.authPublicKey, response.body().toString()))

        val ciam = CiamRoutes.of(server)
        // After the refresh the old access token has no grant, while the new one keeps the session
        // whose id is the old token_id.
        assertNull(ciam.grantOf(TokenStorage.fieldOf(old, "access_token")))
        val access = TokenStorage.getStoredValue(app, BaseConfig.authPublicKey, "access_token")
        assertEquals(TokenStorage.fieldOf(old, "token_id"), ciam.grantOf(access)!!.session)
    }

    @Test
    fun logoutEverywhereRevokesEveryStoredTokenEndsTheSessionsAndClearsStorage() = runBlocking {
        // Two sessions are stored under different keys. RevokeAllSessionsCoroutine gets its
        // dependency from Koin and is then invoked.
        val stored = listOf(signIn("first-key"), signIn("second-key"))
        val result = RevokeAllSessionsCoroutine(koin.get())()

        assertTrue(result.isSuccessful)
        for (tokens in stored) {
            assertNull(CiamRoutes.of(server).grantOf(TokenStorage.fieldOf(tokens, "access_token")))
            assertFalse(CiamRoutes.of(server).isSessionLive(TokenStorage.fieldOf(tokens, "token_id")!!))
        }
        // Storage must be left with no entries at all, not just without the two tokens.
        assertTrue(TokenStorage.getPreferences(app)!!.all.isEmpty())
    }

    /** The notification token repository over its remote source, as the push side builds them. */
    private val notificationTokens = NotificationService(16, NotificationService(0))

    /**
     * The !! fails the test if the stored token JSON lacks either field.
     */
    private fun auth(tokens: String) =
        AuthParam(TokenStorage.fieldOf(tokens, "access_token")!!, TokenStorage.fieldOf(tokens, "id_token")!!)

    @Test
    fun bindAndUnbindSendTheTokenWithItsHeadersAndReadTheStatus() = runBlocking {
        val tokens = signIn(BaseConfig.authPublicKey)
        // The language is sent as "in", and the server's binding records "id", so the test expects
        // the client to send the converted code.
        assertTrue(notificationTokens.bindToken(auth(tokens), LanguageParam("in"), TokenParam("push-1")).isSuccess)
        val binding = NotificationTokenRoutes.of(server).bindingOf("push-1")!!
        assertEquals("id", binding.language)
        assertEquals(TokenStorage.fieldOf(tokens, "token_id"), binding.session)

        assertTrue(notificationTokens.unbindToken(TokenParam("push-1")).isSuccess)
        assertNull(NotificationTokenRoutes.of(server).bindingOf("push-1"))
        // After the first unbind the binding is gone, so a second unbind of the same token must
        // fail.
        assertTrue(notificationTokens.unbindToken(TokenParam("push-1")).isFailure)
    }

    @Test
    fun anEmptyExpiredOrEndedTokenIsRefused() = runBlocking {
        val manager = koin.get<AuthSessionManager>()
        // Nothing is stored yet, so the refresh is refused with 401.
        assertEquals(401, manager.refreshToken(server.url()).code())
        assertTrue(notificationTokens.bindToken(AuthParam("", ""), LanguageParam("en"), TokenParam("push-1")).isFailure)

        // With a lifetime of 0 seconds, a new access token has already expired when the bind is
        // attempted.
        CiamRoutes.of(server).accessTokenSeconds = 0
        assertTrue(notificationTokens.bindToken(auth(signIn("other-key")), LanguageParam("en"), TokenParam("push-1")).isFailure)

        // A fresh session is stored and then revoked, so the refresh refused below fails because
        // the session has ended, not because storage is empty.
        signIn(BaseConfig.authPublicKey)
        RevokeAllSessionsCoroutine(manager)()
        assertEquals(401, manager.refreshToken(server.url()).code())
    }
}
