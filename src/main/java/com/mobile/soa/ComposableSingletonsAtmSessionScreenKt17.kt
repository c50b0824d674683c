/*
 * Holds one fixed composable lambda, shared across callers, that shows "Input Barcode Manual".
 */
package com.mobile.soa

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAtmSessionScreenKt17 {

    val content: @Composable () -> Unit = {
        Text(text = "Input Barcode Manual")
    }
}
