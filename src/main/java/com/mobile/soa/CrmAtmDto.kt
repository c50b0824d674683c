package com.mobile.soa

/**
 * One ATM of a CRM ST, as get_atm_crm_by_st_barcode returns it; the property names are the JSON
 * keys.
 */
data class CrmAtmDto(
    val segel_atm: String,
    val atm_name: String,
    val atm_owner: String?,
    val segel_total: String?,
    val segel_nost: String?,
    val latitude: Double?,
    val longitude: Double?,
    val atmsession: Int = 0,
)
