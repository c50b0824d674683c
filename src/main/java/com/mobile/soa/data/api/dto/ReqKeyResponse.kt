/*
 * Holds a Boolean status plus kunci and message strings, either of which may be null.
 */
package com.mobile.soa.data.api.dto

data class ReqKeyResponse(
    val status: Boolean,
    val kunci: String?,
    val message: String?
)
