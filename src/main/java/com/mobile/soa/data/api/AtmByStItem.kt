/*
 * Describes one ATM item read from JSON with Gson, where each SerializedName maps a snake_case key
 * to a camelCase property; AtmByStResponse carries a list of these.
 */
package com.mobile.soa.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only segelAtm is a non-null String without a default; coordinates, nominal and dates stay as
 * strings, and atmsession is the only Int, defaulting to 0.
 */
data class AtmByStItem(
    @SerializedName("segel_atm") val segelAtm: String,
    @SerializedName("segel_bank") val segelBank: String? = null,
    @SerializedName("segel_total") val segelTotal: String? = null,
    @SerializedName("atm_name") val atmName: String? = null,
    @SerializedName("atm_owner") val atmOwner: String? = null,
    @SerializedName("st_barcode") val stBarcode: String? = null,
    @SerializedName("segel_no") val segelNo: String? = null,
    @SerializedName("segel_date") val segelDate: String? = null,
    @SerializedName("segel_nominal") val segelNominal: String? = null,
    @SerializedName("segel_pecahan") val segelPecahan: String? = null,
    @SerializedName("segel_barcode") val segelBarcodeUrl: String? = null
    ,@SerializedName("atm_coordinate_latitude") val atmCoordinateLatitude: String? = null
    ,@SerializedName("atm_coordinate_longitude") val atmCoordinateLongitude: String? = null
    ,@SerializedName("atmsession") val atmsession: Int = 0
)
