package com.mobile.soa

/**
 * Progress of one ATM within a task; the mappings start every ATM as NotStarted.
 */
enum class AtmStatus {
    NotStarted
}
