/*
 * Plain immutable record: three required text fields, eight nullable text fields and two integer
 * fields.
 */
package com.mobile.soa.data.api.dto

data class SegelItem(
    val segel_no: String,
    val segel_atm: String,
    val segel_nost: String,
    val segel_total: String?,
    val segel_nominal: String?,
    val segel_pecahan: String?,
    val segel_barcode: String?,
    val segel_bank: String?,
    val atm_name: String?,
    val atm_owner: String?,
    val st_barcode: String?,
    val segel_iscan: Int,
    val segel_isfoto: Int,
)
