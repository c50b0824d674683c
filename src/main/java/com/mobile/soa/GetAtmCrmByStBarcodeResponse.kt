/*
 * Holds a status flag, a message and a nullable list of CrmAtmDto results.
 */
package com.mobile.soa

data class GetAtmCrmByStBarcodeResponse(
    val status: Boolean,
    val message: String,
    val data: List<CrmAtmDto>?
)
