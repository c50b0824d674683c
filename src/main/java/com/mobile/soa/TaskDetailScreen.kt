/*
 * Shows one task's header and its ATMs as tappable cards, all in a single vertically scrolling
 * column. A back arrow sits at the top and a back button at the bottom. The loading spinner, the
 * error with its retry button and the ATM cards are drawn independently, so all three can appear
 * together, for example when a reload fails while older ATMs are still passed in. Loading,
 * navigation and retrying all stay with the caller.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The ATMs of one task; a failed load shows its error with a retry.
 */
@Composable
fun TaskDetailScreen(
    task: CustodyTask?,
    atms: List<CustodyAtm>,
    isLoading: Boolean,
    error: String?,
    onBack: () -> Unit,
    onOpenAtm: (CustodyAtm) -> Unit,
    onRetry: () -> Unit
) {
    // Because this is a scrolling Column rather than a lazy list, every ATM card is composed at
    // once, and the bottom button scrolls along after the last card.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ComposableSingletonsTaskDetailScreenKt.lambda_1)
            Column {
                // The task may be null, and each header field then falls back to "-". A null task
                // therefore shows "-" as its code and "- • -" as the subtitle.
                Text(
                    task?.code ?: "-",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    "${task?.date ?: "-"} \u2022 ${task?.sentra ?: "-"}",
                    fontSize = 12.sp,
                    color = Color(0xFF6B7280)
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        }
        // The retry button exists only while error is non-null. It only calls onRetry; clearing
        // the error is up to whoever supplies it.
        error?.let {
            Text(it, color = Color(0xFFDC2626))
            OutlinedButton(onClick = onRetry) { Text("Coba Lagi") }
        }
        // Cards follow the order of atms, and each card's click passes that same CustodyAtm object
        // to onOpenAtm.
        atms.forEach { atm ->
            Card(
                onClick = { onOpenAtm(atm) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                shape = RoundedCornerShape(14.dp)
            ) {
                Column(modifier = Modifier.padding(14.dp)) {
                    Text(atm.name, fontWeight = FontWeight.Bold)
                    Text(
                        atm.location,
                        fontSize = 12.sp,
                        color = Color(0xFF6B7280)
                    )
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // This bottom button calls onBack, the same callback as the arrow in the header.
        Button(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsTaskDetailScreenKt.lambda_2
        )
    }
}
