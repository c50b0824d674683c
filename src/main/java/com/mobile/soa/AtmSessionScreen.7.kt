package com.mobile.soa

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.mobile.soa.session.Session
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.NumberFormat
import java.util.Locale


@Composable
fun SixDigitBoxInput(value: String, onValueChange: (String) -> Unit) {
    Box(contentAlignment = Alignment.Center) {
        TextField(
            value = value,
            onValueChange = {
                if (it.length <= 6 && it.all { ch -> ch.isDigit() }) {
                    onValueChange(it)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .alpha(0f), // hide content, bisa gunakan `alpha(0f)`
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            repeat(6) { index ->
                Box(
                    Modifier
                        .size(48.dp, 56.dp)
                        .border(1.dp, Color.Gray, RoundedCornerShape(8.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = value.getOrNull(index)?.toString() ?: "",
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

    }
}

fun formatCurrency(value: String?): String {
    if (value.isNullOrBlank()) return "-"
    return try {
        // Dots are treated as thousands separators, so "1.500.000" parses to 1500000 and formats
        // back with id-ID grouping. Input that does not parse is returned as given.
        val parsed = value.replace(".", "").toLong()
        NumberFormat.getNumberInstance(Locale("id", "ID")).format(parsed)
    } catch (e: Exception) {
        value
    }
}

@Throws(IOException::class)
fun copyToUploadFile(context: Context, src: File): File {
    val destFile = File(context.cacheDir, "upload_${System.currentTimeMillis()}.jpg")
    src.inputStream().use { input ->
        destFile.outputStream().use { output -> input.copyTo(output) }
    }
    return destFile
}


@Throws(FileNotFoundException::class)
fun compressImage50Percent(context: Context, sourceFile: File): File {
    // If the file cannot be decoded, the original file is returned unchanged.
    val bitmap = BitmapFactory.decodeFile(sourceFile.absolutePath) ?: return sourceFile

    val max = 1280
    val scale = bitmap.width.toFloat() / bitmap.height.toFloat()
    // Fits the long side to 1280 px, keeping aspect ratio, and may enlarge small images. For
    // example, 4000x3000 gives scale 1.333 and 1280x960. Square images take the else branch and
    // become 1280x1280.
    val (maxW, maxH) = if (scale > 1f) max to (max / scale).toInt() else (max * scale).toInt() to max
    val scaled = Bitmap.createScaledBitmap(bitmap, maxW, maxH, true)
    // createScaledBitmap may return the same bitmap, which is recycled later as scaled.
    if (bitmap !== scaled) bitmap.recycle()

    val out = File(context.cacheDir, "upload_${System.currentTimeMillis()}.jpg")
    out.outputStream().use { fos ->
        scaled.compress(Bitmap.CompressFormat.JPEG, 70, fos)
    }
    scaled.recycle()
    return out
}



fun calculateElapsedSeconds(): Int {
    val startMs = Session.checkInStartTime
    return if (Session.isCheckedIn && startMs != 0L) {
        ((System.currentTimeMillis() - startMs) / 1000).toInt()
    } else {
        0
    }
}
