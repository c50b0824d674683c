/*
 * Bundles segel_no, atm, lat and lng, all kept as Strings rather than numbers.
 */
package com.mobile.soa.data.api.dto

data class ScanSegelRequest(
    val segel_no: String,
    val atm: String,
    val lat: String,
    val lng: String
)
