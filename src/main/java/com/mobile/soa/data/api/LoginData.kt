package com.mobile.soa.data.api

import com.google.gson.annotations.SerializedName

/**
 * Data login response
 */
data class LoginData(
    @SerializedName("token") val token: String,
    @SerializedName("expired_at") val expiredAt: String,
    @SerializedName("user") val user: SoaUser
)
