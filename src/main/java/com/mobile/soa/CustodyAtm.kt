/*
 * Holds one ATM record for Gson, with a name, location and status, plus optional coordinates and
 * segel fields.
 */
package com.mobile.soa

import com.google.gson.annotations.SerializedName

/**
 * Only id, name and location are required, and the JSON key "atmsession" maps to atmsession.
 */
data class CustodyAtm(
    val id: String,
    val name: String,
    val location: String,
    val city: String = "",
    val status: AtmStatus = AtmStatus.NotStarted,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val segelNo: String? = null,
    val segelDate: String? = null,
    val segelNominal: String? = null,
    val segelPecahan: String? = null,
    val segelTotal: String? = null,
    val segelBarcodeUrl: String? = null,
    @SerializedName("atmsession") val atmsession: Int = 0,
)
