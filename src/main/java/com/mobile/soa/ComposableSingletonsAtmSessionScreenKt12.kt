/*
 * Holds one fixed composable lambda, shared across callers, that shows "Preview Foto Segel".
 */
package com.mobile.soa

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAtmSessionScreenKt12 {

    val content: @Composable () -> Unit = {
        Text(text = "Preview Foto Segel")
    }
}
