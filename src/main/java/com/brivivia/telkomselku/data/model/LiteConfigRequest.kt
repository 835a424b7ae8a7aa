/*
 * Holds one required, non-null query string under the key "q".
 */
package com.brivivia.telkomselku.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as b_2

@Keep
data class LiteConfigRequest(
    @b_2("q")
    val query: String
)
