/*
 * Holds one fixed composable lambda, shared across callers, that shows the text "Scan Gagal".
 */
package com.mobile.soa

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAtmSessionScreenKt14 {

    val content: @Composable () -> Unit = {
        Text(text = "Scan Gagal")
    }
}
