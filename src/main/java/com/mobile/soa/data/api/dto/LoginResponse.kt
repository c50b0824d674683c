/*
 * Wraps a status flag, an optional message and a LoginData payload that may be null.
 */
package com.mobile.soa.data.api.dto

data class LoginResponse(
    val status: Boolean,
    val message: String?,
    val data: LoginData?
)
