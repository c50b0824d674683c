/*
 * Holds one fixed composable lambda, shared across callers, that shows the text "Notes".
 */
package com.mobile.soa

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAtmSessionScreenKt20 {

    val content: @Composable () -> Unit = {
        Text(text = "Notes")
    }
}
