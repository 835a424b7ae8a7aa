/*
 * Generic response envelope whose transaction id, status text, status code and message are all
 * nullable, around a payload of type T.
 */
package com.brivivia.telkomselku.base

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as JsonName

@Keep
data class BaseResponse<out T>(
    @field:JsonName("transaction_id") val transactionId: String?,
    @field:JsonName("status") val status: String?,
    @field:JsonName("statusCode") val statusCode: Int?,
    @field:JsonName("message") val message: String?,
    @field:JsonName("data") val data: T,
)
