/*
 * Row-scoped composable that shows the label YA with default styling. lambda_14 exposes it.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ComposableSingletonsAtmSessionScreenKt6: @Composable RowScope.() -> Unit = {
    Text("YA")
}
