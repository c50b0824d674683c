/*
 * Holds one fixed composable lambda that draws the Material default ChevronLeft icon; its null
 * content description marks it decorative, so accessibility services do not announce it.
 */
package com.mobile.soa

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ComposableSingletonsAtmSessionScreenKt27 {

    val content: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ChevronLeft,
            contentDescription = null
        )
    }
}
