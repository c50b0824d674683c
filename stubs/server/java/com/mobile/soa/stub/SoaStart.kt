// The start command's run (README): brings up the SOA server stand-in on 127.0.0.1, points the
// app's soa.baseUrl setting at it, launches MainActivity under Robolectric on a phone with the
// permissions granted and a GPS fix, and prints the texts of the first screen.
package com.mobile.soa.stub

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.mobile.soa.stub.SoaRun.texts
import com.mobile.soa.stub.SoaRun.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SoaStart {
    @get:Rule
    val compose = SoaRun.composeRule()

    @Test
    fun start() {
        SoaRun.freshPhone()
        SoaRun.launch()
        compose.waitForText("Masuk")
        println("SOA API stand-in: ${SoaRun.server.baseUrl}")
        println("First screen of MainActivity:")
        compose.texts().forEach { println("  $it") }
    }
}
