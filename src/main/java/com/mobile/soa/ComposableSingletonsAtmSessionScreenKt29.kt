/*
 * Defines a row-scoped composable that draws the heading OCR in black, semibold, centred text,
 * matching the cassette heading's style. lambda_8 exposes it.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

internal val ComposableSingletonsAtmSessionScreenKt29: @Composable RowScope.() -> Unit = {
    Text("OCR",
        color = Color.Black,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center)
}
