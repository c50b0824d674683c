package com.mobile.soa.data.api

import com.google.gson.annotations.SerializedName

/**
 * Data user dari response login
 */
data class SoaUser(
    @SerializedName("user_id") val userId: String,
    @SerializedName("user_login") val userLogin: String,
    @SerializedName("user_name") val userName: String,
    @SerializedName("user_type") val userType: String? = null,
    @SerializedName("user_email") val userEmail: String? = null,
    @SerializedName("user_mobile") val userMobile: String? = null,
    @SerializedName("user_sentra") val userSentra: String? = null,
    @SerializedName("user_status") val userStatus: String? = null,
    @SerializedName("user_token") val userToken: String? = null,
    @SerializedName("user_npp") val userNpp: String? = null
)
