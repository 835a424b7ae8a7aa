/*
 * The app's basic back-end API (base URL: the "BasicRetrofit" Retrofit). The tree also names it
 * basic.BasicApi and basicapi.BasicApi.
 */
package network

import com.brivivia.telkomselku.base.BaseResponse
import com.brivivia.telkomselku.data.model.LiteConfigRequest
import com.brivivia.telkomselku.data.model.LiteConfigResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface BasicApi {
    @POST("api/app-basic/config/v1/lite")
    suspend fun fetchLiteConfig(@Body liteConfigRequest: LiteConfigRequest): BaseResponse<LiteConfigResponse>
}
