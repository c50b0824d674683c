/*
 * Holds one fixed composable lambda, shared across callers, that shows the text "Hasil OCR".
 */
package com.mobile.soa

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAtmSessionScreenKt24 {

    val content: @Composable () -> Unit = {
        Text(text = "Hasil OCR")
    }
}
