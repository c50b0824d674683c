/*
 * Holds one fixed RowScope lambda that shows "OK", so it fits row content slots such as a Material
 * 3 button.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAtmSessionScreenKt13 {

    val content: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }
}
