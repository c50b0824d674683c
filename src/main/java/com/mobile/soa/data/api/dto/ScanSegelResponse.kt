package com.mobile.soa.data.api.dto

// ── Scan Segel ────────────────────────────────────────────────────────────────
data class ScanSegelResponse(
    val error: Boolean,
    val message: String? = null
)
