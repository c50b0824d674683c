/*
 * Groups five string values, isbank, isdate, ispetugas, atm and st_barcode, for one request.
 */
package com.mobile.soa.data.api.dto

data class GetSegelCrmRequest(
        val isbank: String,
        val isdate: String,
        val ispetugas: String,
        val atm: String,
        val st_barcode: String
)
