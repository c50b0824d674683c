/*
 * Holds two fixed text labels as RowScope content, each built once and reused on every read of its
 * field.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$PhotoPreviewScreenKt` {
    val lambda_1: @Composable RowScope.() -> Unit = {
        Text("FOTO ULANG")
    }
    val lambda_2: @Composable RowScope.() -> Unit = {
        Text("UPLOAD")
    }
}
