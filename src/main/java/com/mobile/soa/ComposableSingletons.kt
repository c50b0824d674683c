/*
 * Holds fixed composable lambdas that capture no state, for the main activity and the OCR bill
 * screen, so each keeps one identity across recompositions. Several lambdas are built from others.
 * In MainActivityKt, lambda-4 wraps lambda-3 in SoaTheme, and lambda-3 puts lambda-2 inside a
 * full-size Surface that uses the theme background. In OcrBillScreenKt, lambda-4 passes lambda-2
 * and lambda-3 as button content. These references sit inside lambda bodies, so they are read when
 * the outer lambda runs, not while the nested object is being initialized.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.FmdGood
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mobile.soa.ui.theme.SoaTheme

// -------------------------------------------------------------------------
// 💡 Cara kerja ComposableSingletons:
//    Object ini adalah container untuk lambda @Composable yang tidak
//    mengcapture state apapun. Compose simpan lambda di sini agar
//    identitasnya konstan antar recomposition (skippability).
// -------------------------------------------------------------------------

object ComposableSingletons {

    // ==========================================
    // Lambda untuk MainActivity.kt
    // ==========================================
    object MainActivityKt {

        // Icon: ReceiptLong
        internal val `lambda-1`: @Composable () -> Unit = {
            Icon(Icons.Default.ReceiptLong, contentDescription = null)
        }

        // Icon: FmdGood — isi Surface di lambda-3
        internal val `lambda-2`: @Composable () -> Unit = {
            Icon(Icons.Default.FmdGood, contentDescription = null)
        }

        // Surface wrapper — dipakai di lambda-4
        internal val `lambda-3`: @Composable () -> Unit = {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background,
                content = `lambda-2`
            )
        }

        // SoaTheme wrapper
        internal val `lambda-4`: @Composable () -> Unit = {
            SoaTheme(content = `lambda-3`)
        }

        // Button Teks — "Berikan Izin"
        internal val `lambda-5`: @Composable RowScope.() -> Unit = {
            Text("Berikan Izin")
        }

        // Button Teks — "Aktifkan GPS"
        internal val `lambda-6`: @Composable RowScope.() -> Unit = {
            Text("Aktifkan GPS")
        }

        // Button Teks — "Cek Ulang"
        internal val `lambda-7`: @Composable RowScope.() -> Unit = {
            Text("Cek Ulang")
        }
    }

    // ==========================================
    // Lambda untuk OcrBillScreen.kt
    // ==========================================
    object OcrBillScreenKt {

        /**
         * The tint is a hard-coded color rather than a MaterialTheme value, so it stays the same
         * under any theme. The lambda has no scope receiver, so it fits any plain composable slot.
         */
        internal val `lambda-1`: @Composable () -> Unit = {
            Icon(
                Icons.Default.ChevronLeft,
                contentDescription = null,
                tint = Color(0xFF111827)
            )
        }

        /**
         * The RowScope receiver matches the type of Button's content parameter, so lambda-4 can
         * pass this value straight in as content.
         */
        internal val `lambda-2`: @Composable RowScope.() -> Unit = {
            Text("Pilih / Ambil Foto")
        }

        /**
         * Like lambda-2, this has a RowScope receiver so it can be given directly as Button
         * content.
         */
        internal val `lambda-3`: @Composable RowScope.() -> Unit = {
            Text("Mulai Proses OCR")
        }

        // Isi Card: petunjuk upload dan tombol proses OCR
        internal val `lambda-4`: @Composable ColumnScope.() -> Unit = {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 36 dp icon is centered across the card by the column's CenterHorizontally
                // alignment.
                Icon(
                    Icons.Default.ReceiptLong,
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    tint = Color(0xFF2563EB)
                )
                // TextAlign.Center centers the wrapped lines within the text's own width, while
                // the column's alignment centers the text element itself.
                Text(
                    "Upload foto hasil print bill atau remain ATM.",
                    color = Color(0xFF6B7280),
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
                // The spacer is itself a column child, so spacedBy still applies on both sides of
                // it. The gap from the hint text to the first button is therefore 10 + 6 + 10 = 26
                // dp, against 10 dp between other children.
                Spacer(Modifier.height(6.dp))
                // fillMaxWidth takes the column's width, which is the card's width less 16 dp of
                // padding on each side.
                Button(
                    onClick = {},
                    modifier = Modifier.fillMaxWidth(),
                    content = `lambda-2`
                )
                // This button sits 10 dp below the first one and has the same full width.
                Button(
                    onClick = {},
                    modifier = Modifier.fillMaxWidth(),
                    content = `lambda-3`
                )
                // The smaller 11 sp size and lighter gray set this footnote apart from the 13 sp
                // hint above.
                Text(
                    "Hasil OCR akan ditampilkan di sini sebagai referensi sebelum dikirim ke backend.",
                    color = Color(0xFF9CA3AF),
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center
                )
            }
        }

        /**
         * Button places this content in a row, so the 18 dp icon, the 6 dp spacer and the text
         * line up horizontally.
         */
        internal val `lambda-5`: @Composable RowScope.() -> Unit = {
            Icon(
                Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(6.dp))
            Text("Selesai ATM Ini")
        }
    }
}
