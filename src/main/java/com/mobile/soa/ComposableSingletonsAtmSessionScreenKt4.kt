/*
 * No-argument composable that shows the title Konfirmasi Check-In. lambda_12 exposes it.
 */
package com.mobile.soa

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ComposableSingletonsAtmSessionScreenKt4: @Composable () -> Unit = {
    Text("Konfirmasi Check-In")
}
