/*
 * Carries update flags, URLs, a pinning key and allowed host names.
 */
package com.brivivia.telkomselku.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LiteConfigResponse(

    @SerializedName("sslPinningKey")
    val sslPinningKey: String?,

    @SerializedName("url")
    val url: String?,

    @SerializedName("isForceUpdate")
    val isForceUpdate: Boolean?,

    @SerializedName("isOptionalUpdate")
    val isOptionalUpdate: Boolean?,

    @SerializedName("loginUrl")
    val loginUrl: String?,

    @SerializedName("loginType")
    val loginType: String?,

    @SerializedName("allowedHostnames")
    val allowedHostNames: List<String>?,

    @SerializedName("paymentUrl")
    val paymentUrl: String?
)
