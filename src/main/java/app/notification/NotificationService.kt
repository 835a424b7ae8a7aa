/*
 * The notification token's back-end calls, taken from the merged NotificationService (its other
 * kinds wait in src/other): an instance built with a kind alone is the remote source, whose
 * payload is the lazily built HTTP client; a kind-16 instance whose payload is a remote source is
 * the repository, which runs the bind and unbind calls on the IO dispatcher and reports a Result.
 */
@file:OptIn(InternalAPI::class)

package app.notification

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.InternalAPI
import io.ktor.util.reflect.TypeInfo

import com.brivivia.telkomselku.utils.BaseConfig

import java.util.Locale

import kotlin.reflect.KType
import kotlin.reflect.typeOf

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import lazyinit.ClientInitializer

import notification.dto.BaseRemoteDTO
import notification.dto.NotificationTokenBindDTO

import params.AuthParam
import params.LanguageParam
import params.TokenParam

open class NotificationService(
    @JvmField val kind: Int,
    @JvmField var value: Any?,
) {
    /**
     * The remote source gets a Lazy whose HttpClient is only built on the first `Lazy.value` read in
     * a request method.
     */
    constructor(kind: Int) : this(kind, null) {
        when (kind) {
            else -> value = lazy(ClientInitializer())
        }
    }

    /**
     * Sends a POST with the token as a JSON body and decodes the reply as BaseRemoteDTO. Errors
     * from the client or from decoding are thrown to the caller.
     */
    suspend fun requestUnbindToken(token: String): BaseRemoteDTO {
        val request = NotificationTokenBindDTO(token)
        val client = (value as Lazy<*>).value as HttpClient
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Post
        builder.url.takeFrom(BaseConfig.url("https://api.example/api/app-basic/notification/v1/unbind-notification-token"))
        val contentType = ContentType.Application.Json.toString()
        val headers = builder.headers
        // The Content-Type values are cleared before the JSON type is added, so the header carries
        // exactly one value.
        headers["Content-Type"] = contentType
        builder.body = request
        // If reflection cannot produce the KType, null is used, and the TypeInfo still carries
        // the class.
        val requestType: KType? = try {
            typeOf<NotificationTokenBindDTO>()
        } catch (e: Throwable) {
            null
        }
        builder.bodyType = TypeInfo(NotificationTokenBindDTO::class, NotificationTokenBindDTO::class.java, requestType)
        val response = HttpStatement(builder, client).execute()
        val responseCall = response.call
        val responseType: KType? = try {
            typeOf<BaseRemoteDTO>()
        } catch (e: Throwable) {
            null
        }
        return responseCall.bodyNullable(TypeInfo(BaseRemoteDTO::class, BaseRemoteDTO::class.java, responseType)) as BaseRemoteDTO
    }

    /**
     * Same request flow as requestUnbindToken, plus three headers. Both the access token and the
     * x-token get a "Bearer " prefix, and the language goes in Accept-Language.
     */
    suspend fun requestBindToken(token: String, language: String, accessToken: String, xToken: String): BaseRemoteDTO {
        val request = NotificationTokenBindDTO(token)
        val client = (value as Lazy<*>).value as HttpClient
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Post
        builder.url.takeFrom(BaseConfig.url("https://api.example/api/app-basic/notification/v1/bind-notification-token"))
        val bearer = "Bearer " + accessToken
        val headers = builder.headers
        headers.append("accesstoken", bearer)
        headers.append("x-token", "Bearer " + xToken)
        headers.append("Accept-Language", language)
        val contentType = ContentType.Application.Json.toString()
        headers["Content-Type"] = contentType
        builder.body = request
        val requestType: KType? = try {
            typeOf<NotificationTokenBindDTO>()
        } catch (e: Throwable) {
            null
        }
        builder.bodyType = TypeInfo(NotificationTokenBindDTO::class, NotificationTokenBindDTO::class.java, requestType)
        val response = HttpStatement(builder, client).execute()
        val responseCall = response.call
        val responseType: KType? = try {
            typeOf<BaseRemoteDTO>()
        } catch (e: Throwable) {
            null
        }
        return responseCall.bodyNullable(TypeInfo(BaseRemoteDTO::class, BaseRemoteDTO::class.java, responseType)) as BaseRemoteDTO
    }

    /**
     * The payload must be the kind-16 wrapped service. The call runs on the IO dispatcher, and the
     * response body is discarded, so success only means no exception was thrown. Any Exception
     * becomes Result.failure.
     */
    suspend fun unbindToken(param: TokenParam): Result<Unit> {
        return try {
            val service = value as NotificationService
            val token = param.token
            withContext(Dispatchers.IO) {
                service.requestUnbindToken(token)
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Same pattern as unbindToken. The language code is normalised first, so for example "in"
     * becomes "id" and "EN" becomes "en".
     */
    suspend fun bindToken(auth: AuthParam, language: LanguageParam, param: TokenParam): Result<Unit> {
        return try {
            val service = value as NotificationService
            val token = param.token
            val code = language.code
            // Java reports Indonesian with the legacy code "in"
            val lang = (if (code == "in") "id" else code).lowercase(Locale.ROOT)
            val accessToken = auth.accessToken
            val xToken = auth.xToken
            withContext(Dispatchers.IO) {
                service.requestBindToken(token, lang, accessToken, xToken)
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
