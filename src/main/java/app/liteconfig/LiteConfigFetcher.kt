/*
 * Fetches the lite config, converts the response payload, and logs an "api_hit" analytics event
 * with the outcome before returning AuthSuccess or AuthFailure. Failures are returned as
 * AuthFailure values and are not rethrown (a cancellation is), so callers branch on the result type.
 */
package app.liteconfig

import analytics.AnalyticsLogger
import app.tasks.TaskUtils
import domain.LiteConfig
import kotlinx.coroutines.CancellationException
import result.AuthFailure
import result.AuthResult
import result.AuthSuccess
import retrofit2.HttpException
import androidx.core.os.bundleOf

class LiteConfigFetcher(val remote: LiteConfigRequestSender) {
    suspend fun fetchLiteConfig(): AuthResult<LiteConfig> {
        return try {
            val response = remote.sendRequest()
            // Conversion runs inside the try, so a payload that fails to convert is reported
            // through the generic Exception branch with no status code.
            val config = TaskUtils.buildLiteConfig(response.data)
            AnalyticsLogger.getInstance().logEvent(
                "api_hit",
                bundleOf(Pair("api_status", "success"))
            )
            AuthSuccess(config)
        } catch (exception: HttpException) {
            // Retrofit's message() is the HTTP status message, not the exception's own message.
            val errorMessage = exception.message()
            AnalyticsLogger.getInstance()
                .logEvent(
                    "api_hit",
                    bundleOf(
                        Pair("api_status", "failed"),
                        Pair("error_message", errorMessage)
                    )
                )
            // Only HTTP failures carry a status code into AuthFailure.
            AuthFailure(errorMessage, exception.code())
        } catch (exception: CancellationException) {
            // A cancelled caller is no failed call: the cancellation goes on up.
            throw exception
        } catch (exception: Exception) {
            // Tries message, then localizedMessage, then the class name, for example "Unknown
            // error occurred: NullPointerException" for an exception with no message.
            val errorMessage: String =
                exception.message ?: exception.localizedMessage ?: "Unknown error occurred: ${exception::class.simpleName}"
            AnalyticsLogger.getInstance()
                .logEvent(
                    "api_hit",
                    bundleOf(
                        Pair("api_status", "failed"),
                        Pair("error_message", errorMessage)
                    )
                )
            // Non-HTTP failures have no status code, so it is null.
            AuthFailure(errorMessage, null)
        }
    }
}
