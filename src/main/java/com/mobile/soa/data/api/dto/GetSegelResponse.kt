/*
 * The default empty lists keep data and data_b non-null when this is constructed from Kotlin code.
 */
package com.mobile.soa.data.api.dto

data class GetSegelResponse(
        val status: Boolean,
        val message: String?,
        val data: List<SegelItem> = emptyList(),
        val data_b: List<SegelItem> = emptyList()
)
