/*
 * Holds two shared composables: a chevron-left icon with a fixed tint and no content description,
 * and a row body that pairs an 18 dp receipt icon with a text label.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsPreviousCassetteScreenKt {
    val lambda_1: @Composable () -> Unit = {
        Icon(Icons.Default.ChevronLeft, null, tint = Color(0xFF111827))
    }
    /**
     * Because this runs in RowScope, the icon, the 6 dp spacer and the text sit side by side in
     * that order, and the spacer keeps the label off the icon.
     */
    val lambda_2: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.ReceiptLong, null, Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("Lanjut OCR Bill / Remain")
    }
}
