package com.mobile.soa

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.mobile.soa.data.api.dto.SegelItem

// Draws the segel card, with its number, nominal, total, barcode and scan button.
@Composable
private fun SegelCard(
    segel: SegelItem,
    onScan: () -> Unit,
    onFoto: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 8.dp),
        shape = RoundedCornerShape(14.dp)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text("Segel No: ${segel.segel_no}", fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // weight(1f) gives the text the width left over, so the barcode keeps its fixed
                // 64dp.
                Column(modifier = Modifier.weight(1f)) {
                    // A null nominal or total drops its line entirely instead of showing zero.
                    segel.segel_nominal?.let { Text("Rp ${formatCurrency(it)}") }
                    segel.segel_total?.let { Text("Total Rp ${formatCurrency(it)}", fontWeight = FontWeight.Bold) }
                }
                // With no barcode, the text column takes the whole row.
                segel.segel_barcode?.let { barcode ->
                    AsyncImage(
                        model = barcode,
                        contentDescription = null,
                        modifier = Modifier.size(64.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The button is enabled only while segel_iscan is exactly 0. Any other value
                // disables it, so a scanned segel cannot be scanned again from this card.
                OutlinedButton(
                    onClick = onScan,
                    modifier = Modifier.weight(1f),
                    enabled = segel.segel_iscan == 0
                ) {
                    // The label uses the same check as enabled, so "Scanned" always appears on a
                    // disabled button.
                    Text(if (segel.segel_iscan == 0) "Scan" else "Scanned")
                }
            }
        }
    }
}
