/*
 * Builds the notification token calls' HTTP client (ktor) when they first need it: on the app's
 * "NotificationOkHttp" OkHttp client from Koin, with a 10 s request timeout and JSON bodies; an
 * answer that is not a success is thrown, so the caller reports it as a failure.
 */
package lazyinit

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named

class ClientInitializer : () -> HttpClient {
    override fun invoke(): HttpClient = HttpClient(OkHttp) {
        engine { preconfigured = GlobalContext.get().get<OkHttpClient>(named("NotificationOkHttp")) }
        expectSuccess = true
        install(HttpTimeout) { requestTimeoutMillis = 10000L }
        install(ContentNegotiation) {
            json(Json {
                ignoreUnknownKeys = true
                isLenient = true
                allowStructuredMapKeys = true
            })
        }
    }
}
