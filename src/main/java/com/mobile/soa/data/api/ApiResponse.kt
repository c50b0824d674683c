/*
 * Holds a required status flag and a message that defaults to null.
 */
package com.mobile.soa.data.api

data class ApiResponse(
    val status: Boolean,
    val message: String? = null
)
