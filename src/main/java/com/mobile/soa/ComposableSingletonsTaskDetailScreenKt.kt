/*
 * Holds two shared composables: a tinted chevron-left icon with no content description, and a
 * RowScope body that lays out a chevron-left icon, an 8 dp gap and a semibold text label.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsTaskDetailScreenKt {
    val lambda_1: @Composable () -> Unit = {
        Icon(Icons.Default.ChevronLeft, null, tint = Color(0xFF111827))
    }
    /**
     * This icon passes no tint, so it takes the surrounding content color instead of the fixed
     * tint used in lambda_1.
     */
    val lambda_2: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.ChevronLeft, null)
        Spacer(Modifier.width(8.dp))
        Text("Kembali", fontWeight = FontWeight.SemiBold)
    }
}
