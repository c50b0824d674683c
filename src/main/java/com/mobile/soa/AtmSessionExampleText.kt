/*
 * Shows the current scanningSegelNo value after the "Contoh:" label in one Compose Text; a null
 * value prints as "null".
 */
package com.mobile.soa

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class AtmSessionExampleText(
    private val scanningSegelNo: MutableState<String?>,
) {
    @Composable
    fun Content() {
        Text("Contoh: ${scanningSegelNo.value}")
    }
}
