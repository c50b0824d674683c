/*
 * Holds a Boolean status and a message that may be null.
 */
package com.mobile.soa.data.api.dto

data class IdentifikasiKasetResponse(
    val status: Boolean,
    val message: String?,
)
