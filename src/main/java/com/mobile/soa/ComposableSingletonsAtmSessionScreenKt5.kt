/*
 * No-argument composable that shows the check-in confirmation question. lambda_13 exposes it.
 */
package com.mobile.soa

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ComposableSingletonsAtmSessionScreenKt5: @Composable () -> Unit = {
    Text("Apakah Anda yakin ingin melakukan check-in di ATM ini?")
}
