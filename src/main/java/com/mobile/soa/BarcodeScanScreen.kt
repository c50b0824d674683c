/*
 * Launches the zxing barcode scanner as soon as this screen enters composition and forwards the
 * decoded text to onResult. The scan runs as a separate activity through an activity-result
 * launcher, while a plain column with manual-entry and cancel buttons stays drawn underneath. Only
 * a non-null scan result reaches onResult, so backing out of the scanner returns the user to those
 * two buttons.
 */
package com.mobile.soa

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

/**
 * Opens the zxing scanner once; the text read goes to [onResult]. A cancelled scan leaves this
 * screen showing, with its ways to type the code by hand ([onManual]) and to cancel ([onCancel]).
 */
@Composable
fun BarcodeScanScreen(
    onResult: (String) -> Unit,
    onCancel: () -> Unit,
    onManual: () -> Unit
) {
    // The launcher is remembered across recompositions, so this callback is the one the scanner's
    // result arrives at. result.contents is null when the user backs out of the scanner, and then
    // no callback runs at all.
    val scanLauncher = rememberLauncherForActivityResult(ScanContract()) { result ->
        result.contents?.let(onResult)
    }

    // Keyed on Unit, this effect runs once per entry into composition, so recomposition never
    // relaunches the scanner. Leaving the screen and coming back does relaunch it. Beeping is
    // turned off.
    LaunchedEffect(Unit) {
        scanLauncher.launch(ScanOptions().setPrompt("Arahkan kamera ke barcode").setBeepEnabled(false))
    }

    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Memindai barcode...")
        Button(onClick = onManual) { Text("Input Manual") }
        OutlinedButton(onClick = onCancel) { Text("Batal") }
    }
}
