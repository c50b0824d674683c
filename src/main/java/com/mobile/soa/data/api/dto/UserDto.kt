/*
 * Immutable user record whose five text fields are all required and non-null.
 */
package com.mobile.soa.data.api.dto

data class UserDto(
    val user_id: String,
    val user_login: String,
    val user_name: String,
    val user_type: String,
    val user_sentra: String,
)
