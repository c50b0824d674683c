/*
 * Carries four string parameters, isbank, isdate, ispetugas and st_barcode, none nullable or
 * defaulted.
 */
package com.mobile.soa

data class GetAtmCrmByStBarcodeRequest(
    val isbank: String,
    val isdate: String,
    val ispetugas: String,
    val st_barcode: String
)
