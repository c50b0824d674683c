/*
 * Groups a token, its expired_at string and a UserDto together.
 */
package com.mobile.soa.data.api.dto

data class LoginData(
    val token: String,
    val expired_at: String,
    val user: UserDto
)
