/*
 * Pairs a Boolean status with a message that may be null.
 */
package com.mobile.soa.data.api.dto

data class OcrResultResponse(
    val status: Boolean,
    val message: String?
)
