/*
 * Upload result: a required status, plus a message and untyped data, both defaulting to null.
 */
package com.mobile.soa.data.api.dto

data class UploadFotoResponse(
    val status: Boolean,
    val message: String? = null,
    val data: Any? = null,
)
