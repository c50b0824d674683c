package com.mobile.soa.data.api

import com.google.gson.annotations.SerializedName

// Represent a CRM ST item returned by the API
data class CrmStItem(
    @SerializedName("crm_st_id") val crmStId: String,
    @SerializedName("crm_st_no") val crmStNo: String,
    @SerializedName("crm_st_sentra") val crmStSentra: String,
    @SerializedName("crm_st_date") val crmStDate: String? = null,
    @SerializedName("petugas") val petugas: String? = null,
    @SerializedName("segel_bank") val segelBank: String?
)
