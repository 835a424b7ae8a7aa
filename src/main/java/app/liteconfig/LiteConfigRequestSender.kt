/*
 * Builds the lite-config request body by prefixing the JSON payload with the internal API key,
 * Base64-encoding the result and posting it through BasicApi.
 */
package app.liteconfig

import android.util.Base64
import com.brivivia.telkomselku.base.BaseResponse
import com.brivivia.telkomselku.data.model.LiteConfigRequest
import com.brivivia.telkomselku.data.model.LiteConfigResponse
import com.brivivia.telkomselku.utils.BaseConfig
import network.BasicApi
import org.json.JSONObject

class LiteConfigRequestSender(
    val api: BasicApi
) {
    suspend fun sendRequest(): BaseResponse<LiteConfigResponse> {
        val key = BaseConfig.internalApiKey
        val requestBodyJson = JSONObject()
            .put("version", "3.3.0")
            .toString()

        // The key and the JSON are joined with no separator, so anything that reads this body must
        // know where the key ends.
        val rawData = (key + requestBodyJson).toByteArray()

        // NO_WRAP keeps the encoded body on one line with no inserted line breaks.
        val base64String = Base64.encodeToString(rawData, Base64.NO_WRAP)

        val body = LiteConfigRequest(base64String)
        return api.fetchLiteConfig(liteConfigRequest = body)
    }
}
