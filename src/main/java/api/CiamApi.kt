/*
 * The CIAM identity server's API (base URL: the "CiamRetrofit" Retrofit): token refresh, token
 * revocation and SSO session end. The tree also names it ciam.CiamApi and ciamapi.CiamApi.
 */
package api

import com.brivivia.telkomselku.data.model.RevokeTokenRequest
import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface CiamApi {
    /** New tokens for the SSO session [ssoToken] (also sent as the iPlanetDirectoryPro cookie). */
    @FormUrlEncoded
    @POST("oauth2/access_token")
    suspend fun refreshToken(
        @Field("grant_type") grantType: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("sso_token") ssoToken: String,
        @Header("Cookie") cookie: String,
    ): Response<JsonObject>

    @POST("oauth2/token/revoke")
    suspend fun revoke(@Body request: RevokeTokenRequest): Response<JsonObject>

    /** Ends the SSO session named by the iPlanetDirectoryPro cookie. */
    @POST("json/sessions?_action=logout")
    suspend fun endSession(@Query("client_id") clientId: String, @Header("Cookie") cookie: String): Response<JsonObject>
}
