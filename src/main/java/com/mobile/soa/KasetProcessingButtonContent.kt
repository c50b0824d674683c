/*
 * Row content for a button that shows an 18 dp progress spinner while the shared kaset-processing
 * flag is true, and the fixed text label otherwise.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class KasetProcessingButtonContent(
    private val isProcessingKaset: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading the flag's value during composition makes this content recompose whenever other
        // code sets or clears the flag.
        if (isProcessingKaset.value) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp))
        } else {
            Text("Proses Bad Kaset")
        }
    }
}
