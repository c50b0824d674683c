/*
 * Holds one fixed composable lambda, shared across callers, that shows "Identifikasi Kaset".
 */
package com.mobile.soa

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAtmSessionScreenKt19 {

    val content: @Composable () -> Unit = {
        Text(text = "Identifikasi Kaset")
    }
}
