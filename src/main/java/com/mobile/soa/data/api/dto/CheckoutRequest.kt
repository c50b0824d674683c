/*
 * Bundles atmId, stNo, a cekoutAt time string and the checkout coordinates as strings.
 */
package com.mobile.soa.data.api.dto

data class CheckoutRequest(
        val atmId: String,
        val stNo: String,
        val cekoutAt: String,
        val latCekout: String,
        val longCekout: String
)
