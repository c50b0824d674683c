/*
 * Row-scoped composable that draws FOTO KONDISI ATM in black semibold text. Unlike the two sibling
 * headings, it sets no text alignment.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal val ComposableSingletonsAtmSessionScreenKt30: @Composable RowScope.() -> Unit = {
    Text("FOTO KONDISI ATM",
        color = Color.Black,
        fontWeight = FontWeight.SemiBold)
}
