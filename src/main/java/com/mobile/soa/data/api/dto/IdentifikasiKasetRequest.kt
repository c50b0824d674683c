/*
 * Bundles user_id, kode_kaset and notes strings into one request.
 */
package com.mobile.soa.data.api.dto

data class IdentifikasiKasetRequest(
        val user_id: String,
        val kode_kaset: String,
        val notes: String
)
