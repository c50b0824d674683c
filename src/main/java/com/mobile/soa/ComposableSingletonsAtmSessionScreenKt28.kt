/*
 * Defines a row-scoped composable that draws the heading IDENTIFIKASI KASET in black, semibold,
 * centred text. lambda_7 exposes it.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

/**
 * TextAlign.Center centres lines within the Text's own bounds, not within the surrounding row.
 */
internal val ComposableSingletonsAtmSessionScreenKt28: @Composable RowScope.() -> Unit = {
    Text("IDENTIFIKASI KASET",
        color = Color.Black,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center)
}
