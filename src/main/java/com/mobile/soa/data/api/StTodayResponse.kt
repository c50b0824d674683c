/*
 * Gson maps a JSON reply onto this class: a status flag, an optional message, two nullable item
 * lists and an sla_avg_hms string.
 */
package com.mobile.soa.data.api

import com.google.gson.annotations.SerializedName

data class StTodayResponse(
        @SerializedName("status") val status: Boolean,
        @SerializedName("message") val message: String?,
        @SerializedName("data") val data: List<StItem>?,
        @SerializedName("data_crm") val dataCrm: List<CrmStItem>?,
        @SerializedName("sla_avg_hms") val slaAvgHms: String?
)
