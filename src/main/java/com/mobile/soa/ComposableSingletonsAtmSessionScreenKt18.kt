/*
 * Holds one fixed RowScope lambda that shows "Batal" in mixed case, unlike the upper-case "BATAL"
 * objects, for row slots.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAtmSessionScreenKt18 {

    val content: @Composable RowScope.() -> Unit = {
        Text(text = "Batal")
    }
}
