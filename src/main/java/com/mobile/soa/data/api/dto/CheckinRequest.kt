/*
 * Bundles atmId, stNo, a cekinAt time string and the check-in coordinates as strings.
 */
package com.mobile.soa.data.api.dto

data class CheckinRequest(
        val atmId: String,
        val stNo: String,
        val cekinAt: String,
        val latCekin: String,
        val longCekin: String
)
