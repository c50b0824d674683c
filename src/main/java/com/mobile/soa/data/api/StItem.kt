package com.mobile.soa.data.api

import com.google.gson.annotations.SerializedName

/**
 * ST item dari API
 */
data class StItem(
    @SerializedName("st_id") val stId: String,
    @SerializedName("st_no") val stNo: String,
    @SerializedName("st_sentra") val stSentra: String,
    @SerializedName("st_date") val stDate: String? = null,
    @SerializedName("st_barcode") val stBarcode: String? = null,
    @SerializedName("petugas") val petugas: String? = null,
    @SerializedName("isbank") val isbank: String?
)
