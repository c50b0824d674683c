package com.mobile.soa.data.api

import com.google.gson.annotations.SerializedName

// Request body content for posting st_barcode
data class GetAtmByStBarcodeRequest(
    @SerializedName("st_barcode") val stBarcode: String
)
