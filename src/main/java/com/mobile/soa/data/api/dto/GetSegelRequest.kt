/*
 * Pairs an atm value with an st_barcode string in one request object.
 */
package com.mobile.soa.data.api.dto

data class GetSegelRequest(val atm: String, val st_barcode: String)
