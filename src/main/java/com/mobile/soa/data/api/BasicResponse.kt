package com.mobile.soa.data.api

import com.google.gson.annotations.SerializedName

// Simple status/message response shape
data class BasicResponse(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String?
)
