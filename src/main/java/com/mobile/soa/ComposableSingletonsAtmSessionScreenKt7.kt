/*
 * Row-scoped composable that shows BATAL, exposed as lambda_15. It is a separate value from
 * ComposableSingletonsAtmSessionScreenKt3.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ComposableSingletonsAtmSessionScreenKt7: @Composable RowScope.() -> Unit = {
    Text("BATAL")
}
