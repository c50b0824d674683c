/*
 * Row content for the submit button that shows an 18 dp spinner while the shared OCR-processing
 * flag is true, and the fixed SUBMIT label otherwise.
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

private class KasetSubmitButtonContent(
    private val isProcessingOcr: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        // The flag is read during composition, so the content switches back to the label as soon
        // as processing code resets it.
        if (isProcessingOcr.value) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp))
        } else {
            Text("SUBMIT")
        }
    }
}
