/*
 * Holds one shared composable that draws the default Close icon, and its null content description
 * leaves the icon unlabeled for accessibility.
 */
package com.mobile.soa

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$PhotoCaptureScreenKt` {
    val lambda_1: @Composable () -> Unit = {
        Icon(Icons.Default.Close, null)
    }
}
