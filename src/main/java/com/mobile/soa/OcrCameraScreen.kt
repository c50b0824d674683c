/*
 * Shows a screen that opens the system camera as soon as it appears, runs on-device Latin text
 * recognition on the saved photo, and reports the text through onResult, or calls onCancel if the
 * capture did not succeed. The launched effect stores the target file in state before it launches
 * the camera, so the result callback can find the photo. A spinner is shown while recognition
 * runs. Recognized lines are regrouped into rows by vertical position, ordered left to right, and
 * joined with newlines.
 */
package com.mobile.soa

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.File

@Composable
fun OcrCameraScreen(
    onResult: (String) -> Unit,
    onCancel: () -> Unit
) {
    val context = LocalContext.current

    // Set by the launched effect before the camera opens and read back in the result callback.
    val photoFile = remember { mutableStateOf<File?>(null) }
    val isProcessing = remember { mutableStateOf(false) }

    val takePictureLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success: Boolean ->
        if (!success) {
            onCancel()
            return@rememberLauncherForActivityResult
        }

        // If no file was recorded, the callback returns without calling onResult or onCancel.
        val file = photoFile.value ?: return@rememberLauncherForActivityResult

        isProcessing.value = true

        val image = InputImage.fromFilePath(context, Uri.fromFile(file))
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

        recognizer.process(image)
            .addOnSuccessListener { visionText ->
                data class OcrLine(
                    val text: String,
                    val top: Int,
                    val left: Int
                )

                // 1️⃣ Kumpulkan tiap line beserta posisi bounding box
                val allLines = mutableListOf<OcrLine>()
                for (block in visionText.textBlocks) {
                    for (line in block.lines) {
                        // Lines without a bounding box are dropped, since they cannot be placed in
                        // a row.
                        val box = line.boundingBox ?: continue
                        allLines.add(OcrLine(line.text, box.top, box.left))
                    }
                }

                // 2️⃣ Kelompokkan per baris (tiap 25 px vertikal), lalu urutkan dari kiri ke kanan
                val groupedRows = allLines.groupBy { it.top / 25 }
                // Rows come from integer division of top by 25, so top 25 and 49 share row 1,
                // while top 24 and 26 fall into rows 0 and 1. The sorted map orders the rows from
                // top to bottom.
                val pairedRows = groupedRows.toSortedMap().flatMap { (_, group) ->
                    val sorted = group.sortedBy { it.left }
                    // A row is one line: its texts from left to right, a space apart.
                    listOf(sorted.first().copy(text = sorted.joinToString(" ") { it.text }))
                }

                val finalLayout = pairedRows.joinToString("\n") { it.text }
                // An empty layout is replaced by a fixed message, so onResult never receives blank
                // text.
                onResult(if (finalLayout.isBlank()) "Tidak ada teks terdeteksi" else finalLayout)
            }
            .addOnFailureListener {
                // A failure is also reported through onResult, as message text rather than a
                // separate callback.
                onResult("Gagal membaca teks")
            }
            .addOnCompleteListener {
                // Runs after either success or failure, so the spinner always clears and the
                // recognizer is released.
                isProcessing.value = false
                recognizer.close()
            }
    }

    // The Unit key runs this once when the screen enters composition.
    LaunchedEffect(Unit) {
        val file = File(context.cacheDir, "ocr_${System.currentTimeMillis()}.jpg")
        // The authority must match a FileProvider declared under the package name plus
        // ".provider".
        val uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".provider",
            file
        )
        photoFile.value = file
        takePictureLauncher.launch(uri)
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        if (isProcessing.value) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator()
                Spacer(Modifier.height(12.dp))
                Text("Memproses OCR...")
            }
        }
    }
}
