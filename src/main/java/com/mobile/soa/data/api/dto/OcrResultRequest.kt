/*
 * Carries user_id, atm_no, stno and ocr_text, all of them non-null strings.
 */
package com.mobile.soa.data.api.dto

data class OcrResultRequest(
    val user_id: String,
    val atm_no: String,
    val stno: String,
    val ocr_text: String
)
