package com.mobile.soa.data.api

import com.google.gson.annotations.SerializedName

// Response wrapper returning a list of ATM/segel items
data class AtmByStResponse(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: List<AtmByStItem>?
)
