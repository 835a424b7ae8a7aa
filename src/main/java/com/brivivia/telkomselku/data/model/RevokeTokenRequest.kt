/*
 * Bundles a token with a client id and secret, all required non-null strings.
 */
package com.brivivia.telkomselku.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RevokeTokenRequest(
    @SerializedName("token")
    val token: String,

    @SerializedName("client_id")
    val clientId: String,

    @SerializedName("client_secret")
    val clientSecret: String
)
