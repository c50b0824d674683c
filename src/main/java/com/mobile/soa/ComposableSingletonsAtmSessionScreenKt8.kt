/*
 * No-argument composable that shows the title Konfirmasi Check-Out. lambda_16 exposes it.
 */
package com.mobile.soa

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ComposableSingletonsAtmSessionScreenKt8: @Composable () -> Unit = {
    Text("Konfirmasi Check-Out")
}
