/*
 * Holds one fixed composable lambda, shared across callers, that shows "Catatan Kondisi ATM".
 */
package com.mobile.soa

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAtmSessionScreenKt26 {

    val content: @Composable () -> Unit = {
        Text(text = "Catatan Kondisi ATM")
    }
}
