/*
 * Holds one fixed RowScope lambda, built once with the object, that shows "PROSES" inside a row
 * content slot such as a button.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsAtmSessionScreenKt15 {

    val content: @Composable RowScope.() -> Unit = {
        Text(text = "PROSES")
    }
}
