/*
 * Carries a single non-null atmId string as one request value.
 */
package com.mobile.soa.data.api.dto

data class ReqKeyRequest(
    val atmId: String
)
