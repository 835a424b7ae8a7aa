/*
 * Carries update flags, URLs, a pinning key and allowed host names.
 */
package com.brivivia.telkomselku.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as b_2

@Keep
data class LiteConfigResponse(

    @b_2("sslPinningKey")
    val sslPinningKey: String?,

    @b_2("url")
    val url: String?,

    @b_2("isForceUpdate")
    val isForceUpdate: Boolean?,

    @b_2("isOptionalUpdate")
    val isOptionalUpdate: Boolean?,

    @b_2("loginUrl")
    val loginUrl: String?,

    @b_2("loginType")
    val loginType: String?,

    @b_2("allowedHostnames")
    val allowedHostNames: List<String>?,

    @b_2("paymentUrl")
    val paymentUrl: String?
)
