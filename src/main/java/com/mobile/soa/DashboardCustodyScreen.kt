/*
 * Renders the custody dashboard: a greeting header with refresh and logout actions, a row of
 * totals, a loading or error line, and a lazy list of task cards. All data arrives as parameters
 * and every action goes back through callbacks, so the screen keeps no state of its own. The same
 * tasks list sizes the lazy list, feeds the key lookup and is handed to
 * DashboardCustodyItemContent, which is called per row with that row's index. For this to work,
 * all three must see the same list; a different list in any of them would mismatch rows and keys.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Today's tasks with their totals. Internal and CRM tasks may share an id, so a task's list key
 * also carries its CRM flag.
 */
@Composable
fun DashboardCustodyScreen(
    userName: String,
    tasks: List<CustodyTask>,
    taskTotal: Int,
    atmTotal: Int,
    slaMin: Int,
    avgSlaHms: String,
    isLoadingTasks: Boolean,
    tasksError: String?,
    onOpenTask: (CustodyTask) -> Unit,
    onLogout: () -> Unit,
    onRefreshTasks: () -> Unit
) {
    // Built from tasks and onOpenTask on every composition of this screen. It is invoked inside
    // the items block with the lazy list scope and the row index.
    val itemContent = DashboardCustodyItemContent(tasks, onOpenTask)
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Halo,",
                    fontSize = 13.sp,
                    color = Color(0xFF6B7280)
                )
                Text(
                    userName,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // Refresh and logout only call back to the caller; the caller does any reloading,
            // confirmation or session clearing.
            IconButton(onClick = onRefreshTasks) {
                Icon(Icons.Default.Refresh, contentDescription = "Refresh")
            }
            IconButton(onClick = onLogout) {
                Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Logout")
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Tugas: $taskTotal", fontWeight = FontWeight.SemiBold)
            Text("ATM: $atmTotal", fontWeight = FontWeight.SemiBold)
            Text("Rata-rata SLA: $avgSlaHms", fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(12.dp))
        // While loading, the spinner takes the place of the error text, so an error from an
        // earlier attempt stays hidden until loading ends. The list below still shows whatever
        // tasks were passed in.
        if (isLoadingTasks) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        } else {
            tasksError?.let { Text(it, color = Color(0xFFDC2626)) }
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys must be unique within a lazy list. For example, an internal task and a CRM task
            // that both have id 12 get the keys "false:12" and "true:12", so they remain two
            // distinct rows and keep their own item state when a refresh reorders the list.
            items(
                count = tasks.size,
                key = ItemKeyLookup({ (it as CustodyTask).let { t -> "${t.isCrm}:${t.id}" } }, tasks),
                contentType = ItemContentTypeLookup(NullContentType, tasks)
            ) { index -> itemContent(this, index) }
        }
    }
}

/**
 * The whole card is clickable. The third line is prefixed only for CRM tasks: a CRM task with
 * totalAtm 1 reads "CRM • 1 ATM", and an internal task with totalAtm 2 reads "2 ATM". These are
 * the exact texts the dashboard test waits for.
 */
@Composable
fun TaskCard(task: CustodyTask, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(task.code, fontWeight = FontWeight.Bold)
            Text(
                "${task.date} \u2022 ${task.sentra}",
                fontSize = 12.sp,
                color = Color(0xFF6B7280)
            )
            Text(
                if (task.isCrm) "CRM \u2022 ${task.totalAtm} ATM" else "${task.totalAtm} ATM",
                fontSize = 13.sp
            )
        }
    }
}
