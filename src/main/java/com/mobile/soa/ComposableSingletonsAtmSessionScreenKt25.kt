/*
 * Holds one fixed composable lambda, shared across callers, that shows "Foto Kondisi ATM".
 */
package com.mobile.soa

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAtmSessionScreenKt25 {

    val content: @Composable () -> Unit = {
        Text(text = "Foto Kondisi ATM")
    }
}
