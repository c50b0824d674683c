/*
 * Row-scoped composable that shows the label BATAL with default Text styling. lambda_11 exposes
 * it.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ComposableSingletonsAtmSessionScreenKt3: @Composable RowScope.() -> Unit = {
    Text("BATAL")
}
