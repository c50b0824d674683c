/*
 * No-argument composable that shows the check-out confirmation question. lambda_17 exposes it.
 */
package com.mobile.soa

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ComposableSingletonsAtmSessionScreenKt9: @Composable () -> Unit = {
    Text("Apakah Anda yakin ingin melakukan check-out dari ATM ini?")
}
