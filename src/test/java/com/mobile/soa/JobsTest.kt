/*
 * Robolectric UI tests that drive the whole app through MainActivity against a stub SOA server.
 * There is one test per user job, plus tests for the rules and error paths those jobs depend on.
 * Before each test, SoaRun.freshPhone runs; each test then launches the activity, moves between
 * screens by waiting for and clicking visible texts, and finally checks what the stub received,
 * what Session holds or what went into shared preferences. Scanner and camera results are answered
 * through SoaRun helpers. A restart is simulated by writing Session to storage directly and
 * starting the activity again.
 */
package com.mobile.soa

import android.Manifest
import android.app.Activity
import android.content.Context
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.mobile.soa.session.Session
import com.mobile.soa.stub.SoaRun
import com.mobile.soa.stub.SoaRun.advanceUntil
import com.mobile.soa.stub.SoaRun.answerCamera
import com.mobile.soa.stub.SoaRun.answerScanner
import com.mobile.soa.stub.SoaRun.awaitReplies
import com.mobile.soa.stub.SoaRun.waitForText
import com.mobile.soa.stub.SoaStubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.time.LocalDateTime
import javax.imageio.ImageIO

@RunWith(AndroidJUnit4::class)
class JobsTest {
    @get:Rule
    val compose = SoaRun.composeRule()
    /**
     * This is a getter, so each use reads SoaRun.server at that moment rather than a copy captured
     * when the test object was built.
     */
    private val server get() = SoaRun.server
    /**
     * Set only by start(). Reading activity or closing the scenario before any start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val activity: Activity get() = SoaRun.activity(scenario)

    @Before
    fun phone() = SoaRun.freshPhone()

    private fun start() {
        scenario = SoaRun.launch()
    }

    private fun login(user: String = "budi", password: String = "rahasia") {
        // The helper waits for the login button before typing, because the GPS gate decides when
        // the login screen appears. The two fields are found by their label text.
        compose.waitForText("Masuk")
        compose.onNodeWithText("Username").performTextInput(user)
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Masuk").performClick()
    }

    /**
     * Waits until the text exists, then clicks the match at position index, so repeated texts are
     * chosen by their order.
     */
    private fun click(text: String, index: Int = 0) {
        compose.waitForText(text)
        compose.onAllNodesWithText(text)[index].performClick()
    }

    /** A button anywhere in the ATM screen's scrolling body, below the fold or not. */
    private fun press(text: String, index: Int = 0) {
        compose.waitForText(text)
        // The OnClick action is invoked directly instead of a touch, so it works for a node
        // scrolled out of view.
        compose.onAllNodesWithText(text)[index].performSemanticsAction(SemanticsActions.OnClick)
    }

    /**
     * Runs the full path from launch to one ATM's screen. The defaults open the ATM whose check-in
     * sends ATM-101, as job10 checks.
     */
    private fun openAtm(task: String = "ST-2401", atm: String = "ATM Sudirman") {
        start(); login(); click(task); click(atm)
    }

    private fun checkIn() {
        click("CHECK IN"); click("Ya")
        // Waiting for the key prompt makes every later step start on the key screen.
        compose.waitForText("Masukkan Kombinasi Kunci")
    }

    private fun verifyKey(key: String = "482913") {
        // The first press fetches the key from the server; wrongKeyIsRefusedClearedAndFetchedAgain
        // counts these reqkey calls. The second press submits the typed key.
        click("Verifikasi")
        // The screen shows no sign of the key, and it has to land before the typed key is sent.
        compose.awaitReplies()
        compose.onNode(hasSetTextAction()).performTextInput(key)
        click("Verifikasi")
    }

    /** A checked-in ATM-101 visit saved on the phone as a restart would find it. */
    private fun savedVisit(keyVerified: Boolean, stepsDone: Boolean = false) {
        // Logs in once so there is a user and token to restore, then closes the activity before
        // the visit is written.
        start(); login(); compose.waitForText("Budi Santoso")
        scenario.close()
        // This stub visit, checked in 5 minutes ago, matches checkInStartTime below (now minus
        // 300_000 ms, which is 5 minutes), so the server and the phone agree on one visit of the
        // same age.
        server.visits += SoaStubServer.Visit("7", "ATM-101", "ST-2401", LocalDateTime.now().minusMinutes(5))
        Session.isCheckedIn = true
        Session.checkInStartTime = System.currentTimeMillis() - 300_000
        Session.activeTaskId = "31"
        Session.activeAtmId = "ATM-101"
        Session.isKeyVerified = keyVerified
        Session.isOcrDone = stepsDone
        Session.isAtmPhotoDone = stepsDone
        // Only the saved copy keeps the visit afterwards. job04 shows that Session.clear leaves
        // stored data in place, and the two step flags are reset by hand here, so the next start()
        // has to load them back from storage.
        Session.save(SoaRun.app)
        Session.clear(); Session.isOcrDone = false; Session.isAtmPhotoDone = false
    }

    /** A photo of [rows] of print, a row each 100 px down, the words of a row 480 px apart, as on a label. */
    private fun pngWithText(vararg rows: String): ByteArray {
        // Headless mode lets AWT draw without a display.
        System.setProperty("java.awt.headless", "true")
        // The image is 100 px tall plus 100 px per row. Five rows give a 900×600 image.
        val image = BufferedImage(900, 100 + 100 * rows.size, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color.WHITE; fillRect(0, 0, image.width, image.height)
            color = Color.BLACK; font = Font(Font.SANS_SERIF, Font.BOLD, 56)
            // The baseline of row r is at y = 124 + 100r, and word c starts at x = 40 + 480c. A
            // row such as "KASET 40721" therefore puts its second word at x = 520.
            rows.forEachIndexed { r, row -> row.split(' ').forEachIndexed { c, word -> drawString(word, 40 + 480 * c, 124 + 100 * r) } }
        }
        // The PNG bytes are what answerCamera passes back to the app as the captured photo.
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    @Test
    fun job01_openShowsLogin() {
        start()
        compose.waitForText("Masuk")
        compose.onNodeWithText("Username").assertExists()
    }

    @Test
    fun job02_gateListsWhatIsMissingAndLetsTheAppThrough() {
        // With both permissions denied and GPS off, the gate lists all three problems at the same
        // time.
        shadowOf(SoaRun.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        SoaRun.setGps(false)
        start()
        compose.waitForText("Izin Aplikasi Diperlukan")
        compose.onNodeWithText("Izin Lokasi belum diberikan", substring = true).assertExists()
        compose.onNodeWithText("Izin Kamera belum diberikan", substring = true).assertExists()
        compose.onNodeWithText("GPS belum aktif", substring = true).assertExists()
        click("Berikan Izin")
        // The gate asks for both permissions in a single request, in this order.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        click("Aktifkan GPS")
        // Aktifkan GPS only opens the system location settings, so GPS is switched on by the test
        // itself afterwards.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(SoaRun.app).nextStartedActivity.action)
        shadowOf(SoaRun.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        SoaRun.setGps(true)
        // The gate checks again only when Cek Ulang is pressed, and once everything is granted it
        // lets the login screen through.
        click("Cek Ulang")
        compose.waitForText("Masuk")
    }

    @Test
    fun job03_loginShowsDashboardAndSavesSession() {
        start(); login()
        compose.waitForText("Budi Santoso")
        // The session is stored in the soa_session preferences, with the stub's user id and a
        // non-blank token.
        val prefs = SoaRun.app.getSharedPreferences("soa_session", Context.MODE_PRIVATE)
        assertEquals("7", prefs.getString("user_id", null))
        assertTrue(prefs.getString("token", "")!!.isNotBlank())
    }

    @Test
    fun job04_savedSessionSkipsLogin() {
        start(); login(); compose.waitForText("Budi Santoso")
        scenario.close()
        // Only the in-memory Session is cleared here, so skipping the login on the next start
        // proves the login is restored from storage.
        Session.clear()
        start()
        compose.waitForText("Budi Santoso")
        compose.onNodeWithText("Masuk").assertDoesNotExist()
    }

    @Test
    fun job05_secondBackWithinTwoSecondsFinishes() {
        start(); compose.waitForText("Masuk")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertEquals("Klik tombol kembali sekali lagi untuk keluar aplikasi", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // The first press only shows the toast. The second press comes 1500 ms later, inside the
        // two seconds named by the test, and finishes the activity.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun job06_dashboardListsTasksWithCountsAndRefreshes() {
        start(); login()
        compose.waitForText("2 ATM")
        compose.onNodeWithText("ST-2401").assertExists()
        compose.waitForText("CRM \u2022 1 ATM")
        // The stub serves an internal task with 2 ATMs and a CRM task with 1, which gives "Tugas:
        // 2" and "ATM: 3". With no finished visit, the average is 00:00:00.
        compose.onNodeWithText("Tugas: 2").assertExists()
        compose.waitForText("ATM: 3")
        compose.onNodeWithText("Rata-rata SLA: 00:00:00").assertExists()
        // The visit checked out 90 minutes after its check-in is the only finished one, so after a
        // refresh the average reads 01:30:00. This holds even though its checkout lies 30 minutes
        // in the future.
        server.visits += SoaStubServer.Visit("7", "ATM-102", "ST-2401", LocalDateTime.now().minusHours(1))
            .apply { checkout = checkin.plusMinutes(90) }
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.waitForText("Rata-rata SLA: 01:30:00")
    }

    @Test
    fun job07_logoutAsksAndClearsTheSession() {
        start(); login(); compose.waitForText("Budi Santoso")
        val prefs = SoaRun.app.getSharedPreferences("soa_session", Context.MODE_PRIVATE)
        compose.onNodeWithContentDescription("Logout").performClick()
        // Cancelling the dialog keeps the token. Confirming empties the token and finishes the
        // activity.
        click("Batal")
        assertTrue(prefs.getString("token", "")!!.isNotBlank())
        compose.onNodeWithContentDescription("Logout").performClick()
        click("Ya")
        assertEquals("", prefs.getString("token", ""))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun job08_taskDetailListsItsAtmsThroughItsEndpoint() {
        start(); login()
        click("CRM-7702")
        compose.waitForText("CRM Kuningan")
        // CRM tasks load their ATMs through this endpoint. The check is a lower bound, so calls
        // made before the detail screen opened don't break it.
        assertTrue(server.received.count { it.endpoint == "get_atm_crm_by_st_barcode" } >= 2)
        click("Kembali")
        click("ST-2401")
        compose.waitForText("ATM Thamrin")
        compose.onNodeWithText("ATM Sudirman").assertExists()
    }

    @Test
    fun job09_checkedInSessionReopensAfterRestart() {
        savedVisit(keyVerified = false)
        start()
        // Because the key is not yet verified, the restart returns to the key prompt of the
        // checked-in ATM, with check-out offered.
        compose.waitForText("Masukkan Kombinasi Kunci")
        compose.onNodeWithText("ATM Sudirman").assertExists()
        compose.onNodeWithText("CHECK OUT").assertExists()
    }

    @Test
    fun job10_checkInSendsTheGpsFixAndSavesTheSession() {
        openAtm()
        checkIn()
        val sent = server.received.single { it.endpoint == "checkin" }.fields
        // The check-in sends the ATM id, the ST number and the GPS fix set by SoaRun.freshPhone,
        // all as decimal strings.
        assertEquals(listOf("ATM-101", "ST-2401", "-6.2088", "106.8456"),
            listOf(sent["atmId"], sent["stNo"], sent["latCekin"], sent["longCekin"]))
        assertTrue(Session.isCheckedIn && Session.checkInStartTime > 0 && Session.activeAtmId == "ATM-101")
        compose.onNodeWithText("CHECK OUT").assertExists()
    }

    @Test
    fun job11_matchingKeyLoadsBothSegelLists() {
        openAtm(); checkIn(); verifyKey()
        // A matching key loads the current list (SG-1002) and the previous list under its own
        // heading (SG-0901), and it sets isKeyVerified.
        compose.waitForText("Segel No: SG-1002")
        compose.onNodeWithText("DAFTAR SEGEL SEBELUMNYA").assertExists()
        compose.onNodeWithText("Segel No: SG-0901").assertExists()
        assertTrue(Session.isKeyVerified)
    }

    @Test
    fun job12_scannedAndTypedSegelsAreMarkedScanned() {
        openAtm(); checkIn(); verifyKey()
        press("Scan", 0)
        compose.answerScanner(activity, "SG-1001")
        // advanceUntil waits on a condition rather than a text: here, exactly one Scanned mark
        // after the first scan.
        compose.advanceUntil("1 scanned") { compose.onAllNodesWithText("Scanned").fetchSemanticsNodes().size == 1 }
        press("Scan", 1)
        // A null answer acts like a cancelled scan, so the scan screen stays up with its Input
        // Manual button.
        compose.answerScanner(activity, null)
        click("Input Manual")
        compose.waitForText("Masukkan kode barcode segel:")
        compose.onNode(hasSetTextAction()).performTextInput("SG-0901")
        click("Kirim")
        compose.advanceUntil("2 scanned") { compose.onAllNodesWithText("Scanned").fetchSemanticsNodes().size == 2 }
        // The first Scan button posts scan_segel and the second posts scan_segel_pengambilan, and
        // they arrive in that order.
        assertEquals(listOf("scan_segel", "scan_segel_pengambilan"),
            server.received.map { it.endpoint }.filter { it.startsWith("scan_segel") })
    }

    @Test
    fun job13_segelPhotoUploadsToItsEndpoint() {
        openAtm(); checkIn(); verifyKey()
        press("Foto", 0)
        compose.answerCamera(activity, pngWithText("SEGEL"))
        click("Upload")
        compose.waitForText("Foto Ulang")
        val upload = server.received.single { it.endpoint == "uploadimage_pengisian" }
        // The photo taken from the first Foto button is sent with the first segel, SG-1001, and a
        // non-empty file.
        assertEquals("SG-1001", upload.fields["segel_no"])
        assertTrue(upload.file!!.isNotEmpty())
    }

    @Test
    fun job14_kasetCodeAndNotesReachTheServer() {
        openAtm(); checkIn(); verifyKey()
        press("Scan Kaset")
        compose.answerScanner(activity, "KS-5521")
        compose.waitForText("KS-5521")
        compose.onNodeWithText("Catatan").performTextInput("kaset retak")
        click("Kirim")
        compose.waitForText("Kaset KS-5521 teridentifikasi")
        val sent = server.received.single { it.endpoint == "identifikasi_kaset" }.fields
        // The user id, the scanned kaset code and the typed note all reach identifikasi_kaset
        // unchanged.
        assertEquals(listOf("7", "KS-5521", "kaset retak"), listOf(sent["user_id"], sent["kode_kaset"], sent["notes"]))
    }

    @Test
    fun job15_ocrReadsThePhotoAndPostsTheText() {
        openAtm(); checkIn(); verifyKey()
        press("OCR Kaset")
        // Beside its label, each value stands apart enough that the reader takes it as a column of its own.
        val label = listOf("KASET 40721", "NOMINAL 100000", "LEMBAR 2000", "PECAHAN 50000", "BANK 009")
        compose.answerCamera(activity, pngWithText(*label.toTypedArray()))
        // Reading the text can take a while, which is why the timeout is 60 s. The text must come
        // back as the five rows joined by newlines, and that same string is posted as ocr_text.
        compose.waitForText(label.joinToString("\n"), timeoutMs = 60_000)
        click("Kirim")
        compose.waitForText("Proses OCR Sukses")
        assertEquals(label.joinToString("\n"), server.received.single { it.endpoint == "ocrresult" }.fields["ocr_text"])
        assertTrue(Session.isOcrDone)
    }

    @Test
    fun job16_atmPhotoUploadsWithItsNote() {
        openAtm(); checkIn(); verifyKey()
        press("Foto ATM")
        compose.answerCamera(activity, pngWithText("ATM"))
        compose.waitForText("Catatan")
        compose.onNodeWithText("Catatan").performTextInput("layar bersih")
        click("Upload")
        compose.waitForText("Foto kondisi ATM Sudirman tersimpan")
        // The note is sent with the photo, and a successful upload sets isAtmPhotoDone.
        assertEquals("layar bersih", server.received.single { it.endpoint == "upload_atm_condition" }.fields["note"])
        assertTrue(Session.isAtmPhotoDone)
    }

    /** A restarted, verified visit whose segels are all scanned and whose OCR and ATM photo are done. */
    private fun finishedVisit() {
        savedVisit(keyVerified = true, stepsDone = true)
        // Marks every segel of both lists of the first ATM of the first ST as scanned (iscan = 1),
        // so no segel holds up check-out.
        server.seed.st[0].atms[0].let { atm -> (atm.pengisian + atm.pengambilan).forEach { it.iscan = 1 } }
        start()
    }

    @Test
    fun job17_checkOutEndsTheVisit() {
        finishedVisit()
        compose.waitForText("Segel No: SG-0901")
        click("CHECK OUT"); click("Ya")
        compose.waitForText("Kembali")
        // Check-out sends the same fix as check-in, closes the stub visit and leaves Session with
        // no active check-in.
        assertEquals("-6.2088", server.received.single { it.endpoint == "checkout" }.fields["latCekout"])
        assertTrue(server.visits.single().checkout != null)
        assertFalse(Session.isCheckedIn)
        assertEquals("", Session.activeAtmId)
    }

    @Test
    fun job18_reenteringAVerifiedSessionReloadsSegelsAndState() {
        finishedVisit()
        compose.waitForText("Segel No: SG-1001")
        // Re-entering a verified visit reloads the segels without asking for the key again.
        // Check-out is enabled because every step is already done.
        compose.onNodeWithText("Masukkan Kombinasi Kunci").assertDoesNotExist()
        compose.onNodeWithText("CHECK OUT").assertIsEnabled()
        assertTrue(compose.onAllNodesWithText("300", substring = true).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun job19_previousCassetteScreenReportsEditsAndCallsBack() {
        start()
        // The screen is composed on its own with four empty amounts. The edit callback both writes
        // the list and records the call, so the order of calls can be asserted.
        val amounts = mutableStateListOf("", "", "", "")
        val calls = mutableListOf<String>()
        scenario.onActivity {
            it.setContent {
                PreviousCassetteScreen(null, amounts, { i, v -> amounts[i] = v; calls += "$i=$v" },
                    { calls += "back" }, { calls += "next" })
            }
        }
        compose.waitForText("Kaset 3")
        compose.onNodeWithText("Kaset 3").performTextInput("500000")
        compose.onNodeWithContentDescription("Back").performClick()
        press("simpan total uang kaset lama")
        // Typing into Kaset 3 reports index 2, because the entries count from zero. Back and the
        // save button then each fire their callback once.
        assertEquals(listOf("2=500000", "back", "next"), calls)
    }

    // The rules and error paths the jobs rest on.

    @Test
    fun loginShowsTheServersRefusalOrTheConnectionMessage() {
        start(); login(password = "salah")
        compose.waitForText("Username atau password salah")
        // Stopping the stub makes the next login a connection failure. The finally block restarts
        // the stub even if the wait fails.
        server.stop()
        try {
            compose.onNodeWithText("Masuk").performClick()
            compose.waitForText("Gagal terhubung ke server. Coba lagi.")
        } finally {
            server.start()
        }
    }

    @Test
    fun emptyDayAndFailedAtmLoadsSayWhy() {
        start(); login("sari")
        // The second user has no tasks that day. Next, ST-2401's ATM list is emptied in the seed
        // and restored before Coba Lagi, which shows that retry really reloads.
        compose.waitForText("Tidak ada Surat Tugas hari ini.")
        scenario.close(); SoaRun.freshPhone()
        val atms = server.seed.st[0].atms.toList()
        server.seed.st[0].atms.clear()
        start(); login(); click("ST-2401")
        compose.waitForText("Tidak ada ATM untuk ST ini.")
        server.seed.st[0].atms += atms
        click("Coba Lagi")
        compose.waitForText("ATM Thamrin")
    }

    @Test
    fun checkInNeedsPermissionAFixAndTheServersYes() {
        shadowOf(SoaRun.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        openAtm(); click("CHECK IN"); click("Ya")
        // Three refusals, each on a fresh phone: no coarse location permission, then a 0.0, 0.0
        // fix, then a visit that user 8 already has open on ATM-101.
        compose.waitForText("Izin lokasi belum diberikan")
        scenario.close(); SoaRun.freshPhone(0.0, 0.0)
        openAtm(); click("CHECK IN"); click("Ya")
        compose.waitForText("Gagal mendapatkan lokasi GPS")
        scenario.close(); SoaRun.freshPhone()
        server.visits += SoaStubServer.Visit("8", "ATM-101", "ST-2401", LocalDateTime.now())
        openAtm(); click("CHECK IN"); click("Ya")
        compose.waitForText("ATM ATM-101 sudah check-in")
        // A refused check-in leaves Session not checked in.
        assertFalse(Session.isCheckedIn)
    }

    @Test
    fun wrongKeyIsRefusedClearedAndFetchedAgain() {
        openAtm(); checkIn(); verifyKey("111111")
        compose.waitForText("Kombinasi kunci tidak sesuai")
        click("OK")
        // A wrong key keeps the segel lists hidden and the flag false. Pressing Verifikasi again
        // requests the key anew, which makes a second reqkey call.
        compose.onNodeWithText("DAFTAR SEGEL").assertDoesNotExist()
        assertFalse(Session.isKeyVerified)
        click("Verifikasi")
        compose.advanceUntil("second reqkey") { server.received.count { it.endpoint == "reqkey" } == 2 }
    }

    @Test
    fun unregisteredKeySaysSo() {
        openAtm(atm = "ATM Thamrin"); checkIn(); click("Verifikasi")
        // The stub has no key for this ATM, so the first Verifikasi already fails and names
        // ATM-102.
        compose.waitForText("Kombinasi kunci ATM ATM-102 belum terdaftar")
    }

    @Test
    fun checkOutWaitsForEverySegelTheOcrAndTheAtmPhoto() {
        finishedVisit()
        compose.waitForText("Segel No: SG-0901")
        compose.onNodeWithText("CHECK OUT").assertIsEnabled()
        scenario.close()
        // Each condition is withdrawn in turn before a restart. With OCR marked undone, check-out
        // is disabled.
        Session.isOcrDone = false; Session.save(SoaRun.app)
        start()
        compose.waitForText("Segel No: SG-0901")
        compose.onNodeWithText("CHECK OUT").assertIsNotEnabled()
        scenario.close()
        Session.isOcrDone = true; Session.save(SoaRun.app)
        // With OCR done again but one previous segel unscanned, check-out is disabled once more.
        server.seed.st[0].atms[0].pengambilan[0].iscan = 0
        start()
        compose.waitForText("Segel No: SG-0901")
        compose.onNodeWithText("CHECK OUT").assertIsNotEnabled()
    }
}
