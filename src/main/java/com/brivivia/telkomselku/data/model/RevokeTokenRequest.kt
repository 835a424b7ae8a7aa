/*
 * Bundles a token with a client id and secret, all required non-null strings.
 */
package com.brivivia.telkomselku.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as b_2

@Keep
data class RevokeTokenRequest(
    @b_2("token")
    val token: String,

    @b_2("client_id")
    val clientId: String,

    @b_2("client_secret")
    val clientSecret: String
)
