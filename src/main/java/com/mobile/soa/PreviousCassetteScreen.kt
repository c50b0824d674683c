/*
 * Renders a stateless form for entering the money amounts of four cassettes for the given ATM. The
 * caller owns all state: the `amounts` list feeds the four text fields by index, and each
 * keystroke goes back through `onAmountChange` as the 0-based field index plus the raw text. The
 * header shows the ATM's name with a back button wired to `onBack`, and the bottom button hands
 * control to `onNext`.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable()
public fun PreviousCassetteScreen(atm: CustodyAtm?, amounts: List<String>, onAmountChange: Function2<Int, String, Unit>, onBack: Function0<Unit>, onNext: Function0<Unit>) {
    // Vertical scrolling lets the header, four cards and button stay reachable on short screens.
    Column(modifier = Modifier.fillMaxSize().padding(all = 16.dp).verticalScroll(state = rememberScrollState()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    IconButton(onClick = onBack) { 
                        Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                    Spacer(modifier = Modifier.width(width = 4.dp))
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                Text(text = "Rekonsiliasi Kaset Lama", color = Color(red = 17, green = 24, blue = 39), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                                Text(text = atm?.name ?: "-", color = Color(red = 107, green = 114, blue = 128), fontSize = 12.sp)
                            }
                }
                Spacer(modifier = Modifier.height(height = 12.dp))
                Text(text = "Input jumlah uang yang terdapat pada kaset pengisian sebelumnya.", color = Color(red = 107, green = 114, blue = 128), fontSize = 12.sp)
                Spacer(modifier = Modifier.height(height = 12.dp))
                // Always exactly four fields, whatever the size of `amounts`. For example, with
                // `amounts = ["100", "200"]`, cassettes 1 and 2 show those values and cassettes 3
                // and 4 fall back to "" via `getOrNull`.
                repeat(times = 4) { i ->
                    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(size = 14.dp), colors = CardDefaults.cardColors(containerColor = Color.White), elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)) {
                                Column(modifier = Modifier.padding(all = 10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                    // The field shows only what `amounts` holds, so the caller
                                    // must write the new text back at index `i` or the typed input
                                    // will not stick. The text is passed unfiltered, with no
                                    // numeric check. The callback index is 0-based while the label
                                    // shows `i + 1`.
                                    OutlinedTextField(value = amounts.getOrNull(index = i) ?: "", onValueChange = { onAmountChange(i, it) }, modifier = Modifier.fillMaxWidth(), label = { 
                                        Text(text = "Kaset ${i + 1}")
                                    }, singleLine = true)
                                }
                            }
                    Spacer(modifier = Modifier.height(height = 8.dp))
                }
                Spacer(modifier = Modifier.height(height = 20.dp))
                // `onNext` fires without any check that the fields are filled or numeric.
                Button(onClick = onNext, modifier = Modifier.fillMaxWidth().height(height = 48.dp)) { 
                    Text(text = "simpan total uang kaset lama", maxLines = 1)
                }
            }
}
