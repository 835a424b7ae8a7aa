/*
 * Generic response envelope whose transaction id, status text, status code and message are all
 * nullable, around a payload of type T.
 */
package com.brivivia.telkomselku.base

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class BaseResponse<out T>(
    @field:SerializedName("transaction_id") val transactionId: String?,
    @field:SerializedName("status") val status: String?,
    @field:SerializedName("statusCode") val statusCode: Int?,
    @field:SerializedName("message") val message: String?,
    @field:SerializedName("data") val data: T,
)
