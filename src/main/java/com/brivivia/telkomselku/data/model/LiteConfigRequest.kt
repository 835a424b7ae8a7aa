/*
 * Holds one required, non-null query string under the key "q".
 */
package com.brivivia.telkomselku.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LiteConfigRequest(
    @SerializedName("q")
    val query: String
)
