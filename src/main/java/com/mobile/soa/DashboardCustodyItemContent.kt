/*
 * Renders one row of a lazy custody list: invoking it with an index picks that task from items and
 * shows a TaskCard whose click passes the task to onTaskClick.
 */
package com.mobile.soa

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class DashboardCustodyItemContent(
    private val items: List<CustodyTask>,
    private val onTaskClick: (CustodyTask) -> Unit
    ) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val task = items[index]
        TaskCard(
            task = task,
            onClick = { onTaskClick(task) }
        )
    }
}
