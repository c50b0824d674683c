/*
 * Data class for one custody task; id, code, date, sentra and the nullable isbank have no defaults
 * and must always be given.
 */
package com.mobile.soa

data class CustodyTask(
    val id: String,
    val code: String,
    val date: String,
    val sentra: String,
    val totalAtm: Int =
        0,
    val completedAtm: Int =
        0,
    val stBarcode: String =
        "",
    val stNo: String = "",
    val isCrm: Boolean =
        false,
    val isbank: String?,
    val petugas: String? = null,
)
