/*
 * Unit tests, run under the AndroidJUnit4 runner, for the app's top-level task and ATM loaders,
 * ATM mappers, currency formatter, segel scan and photo steps, check-in timer and Session
 * persistence. The functions under test take their API and their MutableState holders as
 * arguments. Each test hands them a reflective SoaApiService proxy from api() and plain holders
 * from state(), then asserts on what the holders end up holding and on the proxy's ordered record
 * of the methods called. Session is a global object that several tests set directly. SoaRun.app
 * supplies the Application whose cache dir and storage the photo and Session tests use.
 */
package com.mobile.soa

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.mobile.soa.data.api.AtmByStItem
import com.mobile.soa.data.api.AtmByStResponse
import com.mobile.soa.data.api.CrmStItem
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.data.api.StItem
import com.mobile.soa.data.api.StTodayResponse
import com.mobile.soa.data.api.dto.GetSegelResponse
import com.mobile.soa.data.api.dto.ScanSegelResponse
import com.mobile.soa.data.api.dto.SegelItem
import com.mobile.soa.data.api.dto.UploadFotoResponse
import com.mobile.soa.session.Session
import com.mobile.soa.stub.SoaRun
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import java.io.IOException
import java.lang.reflect.Proxy

@RunWith(AndroidJUnit4::class)
class RulesTest {
    /**
     * Names of every proxied method invoked, in call order. JUnit 4 builds a new instance for each
     * test method, so the list starts empty in each test, and the tests compare it with the
     * endpoint sequence they expect.
     */
    private val called = mutableListOf<String>()

    /** An API whose named calls answer as given; any other call fails, with no message. */
    private fun api(vararg answers: Pair<String, Any>): SoaApiService =
        Proxy.newProxyInstance(SoaApiService::class.java.classLoader, arrayOf(SoaApiService::class.java)) { _, m, _ ->
            called += m.name
            // A name with no answer throws IOException, so api() with no arguments makes every
            // call fail. The ATM loader test relies on this for its generic failure message.
            answers.toMap()[m.name] ?: throw IOException()
        } as SoaApiService

    /**
     * Bare holders let a test pass the same MutableState to several calls and read back what the
     * code under test wrote into it.
     */
    private fun <T> state(value: T): MutableState<T> = mutableStateOf(value)
    private val task = CustodyTask("31", "ST-1", "2026-12-17", "Sentra A", stBarcode = "BC-1", stNo = "ST-1", isbank = "009")
    private val atm = CustodyAtm("ATM-1", "ATM Satu", "-")
    /**
     * Only the segel number and the scanned flag vary; every other field is fixed to ATM-1, ST-1
     * and bank 009.
     */
    private fun segel(no: String, scanned: Int = 0) =
        SegelItem(no, "ATM-1", "ST-1", null, null, null, null, "009", null, null, null, scanned, 0)
    /**
     * The first list holds only S1, marked scanned, and the second holds only S2. The photo test
     * expects its active list to end as [S1], so the reload fills it from the first list.
     */
    private val segels = GetSegelResponse(true, null, listOf(segel("S1", 1)), listOf(segel("S2")))

    @Test
    fun taskListPutsInternalBeforeCrmAndReadsNullListsAsEmpty() = runBlocking {
        // The barcode is a single space, and the tasks are expected to carry it back as an empty
        // string. The CRM item has no barcode field, and its barcode is expected to be its ST
        // number.
        val internal = StItem("1", "ST-1", "Jakarta", " ", null, null, "009")
        val crm = CrmStItem("1", "CRM-1", "Jakarta", null, null, "009")
        val tasks = state(listOf<CustodyTask>())
        val avg = state("x")
        val error = state<String?>(null)
        custodyRootTaskLoader(api("getStToday" to StTodayResponse(true, null, listOf(internal), listOf(crm), null)),
            "t", state(false), error, tasks, avg)
        assertEquals(listOf("ST-1" to false, "CRM-1" to true), tasks.value.map { it.stNo to it.isCrm })
        assertEquals(listOf("Hari ini", "Hari ini"), tasks.value.map { it.date })
        assertEquals(listOf("", "CRM-1"), tasks.value.map { it.stBarcode })
        // The response carries no average, so the "x" left in the holder is expected to be
        // replaced by "00:00:00".
        assertEquals("00:00:00", avg.value)
        // Null internal and CRM lists are read as empty rather than failing, and a given average
        // is copied as it stands.
        custodyRootTaskLoader(api("getStToday" to StTodayResponse(true, null, null, null, "01:00:00")),
            "t", state(false), error, tasks, avg)
        assertEquals(emptyList<CustodyTask>() to "01:00:00", tasks.value to avg.value)
        // A refused reply puts its own message into the error holder.
        custodyRootTaskLoader(api("getStToday" to StTodayResponse(false, "Token kedaluwarsa", null, null, null)),
            "t", state(false), error, tasks, avg)
        assertEquals("Token kedaluwarsa", error.value)
    }

    @Test
    fun atmMappingsFallBackOnMissingValues() {
        // The blank name should fall back to the id. "utara" does not parse, so latitude is
        // expected to be null while "106.8" parses. Missing bank, owner and total each show as
        // "-".
        val internal = AtmByStItem("ATM-9", atmName = " ", atmCoordinateLatitude = "utara", atmCoordinateLongitude = "106.8")
            .toCustodyAtm()
        assertEquals("ATM-9", internal.name)
        assertEquals("Bank: - \u2022 Owner: - \u2022 Total: -", internal.location)
        assertEquals(null to 106.8, internal.latitude to internal.longitude)
        // An empty name again falls back to the id. The CRM location lists owner, total and ST
        // number without a bank, and atmsession passes through unchanged.
        val crm = CrmAtmDto("CRM-9", "", "BNI", "5", "CRM-1", -6.2, 106.8, 1).toCustodyAtmCrm()
        assertEquals(listOf("CRM-9", "Owner: BNI \u2022 Total: 5 \u2022 No ST: CRM-1"), listOf(crm.name, crm.location))
        assertEquals(1, crm.atmsession)
    }

    @Test
    fun currencyGroupsThousandsAndLeavesOtherTextAlone() {
        // Plain digits are grouped by dots (1500000 to 1.500.000), an already grouped value stays
        // as it is, non-numeric text is left alone, and blank input gives "-".
        assertEquals("1.500.000", formatCurrency("1500000"))
        assertEquals("1.500.000", formatCurrency("1.500.000"))
        assertEquals("Rp ?", formatCurrency("Rp ?"))
        assertEquals("-", formatCurrency(" "))
    }

    @Test
    fun atmLoadersReportEmptyRefusedAndFailedLoads() = runBlocking {
        val loading = state(true)
        val error = state<String?>(null)
        val atms = state(listOf(atm))
        // A successful reply with an empty list is expected to give a "no ATM" message instead of
        // an empty screen.
        custodyRootAtmLoader(task, "ST-1", api("getAtmByStBarcode" to AtmByStResponse(true, null, emptyList())),
            "t", loading, error, atms)
        assertEquals("Tidak ada ATM untuk ST ini.", error.value)
        // A CRM task routes to getAtmCrmByStBarcode; the proxy would throw for any other name, and
        // the refusal message is shown.
        custodyRootAtmLoader(task.copy(isCrm = true), "ST-1",
            api("getAtmCrmByStBarcode" to GetAtmCrmByStBarcodeResponse(false, "ST CRM ditutup", null)), "t", loading, error, atms)
        assertEquals("ST CRM ditutup", error.value)
        // The list is refilled so the next assertion can see that a failed call empties it.
        atms.value = listOf(atm)
        custodyRootAtmLoader(task, "ST-1", api(), "t", loading, error, atms)
        assertEquals("Gagal memuat daftar ATM." to emptyList<CustodyAtm>(), error.value to atms.value)
        // The retry loader gets status false together with data, and it is expected to keep both
        // the message and the ATM list.
        custodyRootAtmRetryLoader(task, "ST-1", api("getAtmByStBarcode" to AtmByStResponse(false, "x", listOf(AtmByStItem("ATM-1")))),
            "t", loading, error, atms)
        assertEquals("x" to listOf("ATM-1"), error.value to atms.value.map { it.id })
        assertFalse(loading.value)
    }

    @Test
    fun resumeLoaderOpensTheActiveAtm() = runBlocking {
        // Session is global, so this id stays set for later tests in the same JVM unless they
        // overwrite it.
        Session.activeAtmId = "ATM-2"
        val selected = state<CustodyAtm?>(null)
        val screen = state("task_detail")
        loadAtmsForTask(task, "ST-1", api("getAtmByStBarcode" to AtmByStResponse(true, null,
            listOf(AtmByStItem("ATM-1"), AtmByStItem("ATM-2")))), "t", state(false), state(null), state(emptyList()), selected, screen)
        // The loader is expected to pick the ATM whose id matches Session.activeAtmId and to
        // switch the screen name to "atm_session".
        assertEquals("ATM-2" to "atm_session", selected.value?.id to screen.value)
    }

    /**
     * Runs one scan against an API that answers all four scan endpoints and both segel list
     * endpoints. The segel being scanned is "S1", and the scanned code is checked against it.
     */
    private fun scan(crm: Boolean, mode: ScanMode, code: String, theAtm: CustodyAtm? = atm): MutableState<String?> {
        val scanError = state<String?>(null)
        val scanning = state<String?>("S1")
        val scanMode = state<ScanMode?>(mode)
        runBlocking {
            postScanSegel(theAtm, crm, api("scanSegel" to ScanSegelResponse(false), "scanSegelCrm" to ScanSegelResponse(false),
                "scanSegelPengambilan" to ScanSegelResponse(false), "scanSegelPengambilanCrm" to ScanSegelResponse(false),
                "getSegel" to segels, "getSegelCrm" to segels), "t", scanError, state(-6.2), state(106.8), task,
                state(false), state(emptyList()), state(emptyList()), state(emptyList()), state(""), state(null),
                scanning, scanMode, "S1", code, mode)
        }
        // After a successful scan the helper expects the scanning segel and the scan mode both
        // cleared. On an error they are left alone, and the error holder is returned for the
        // caller to check.
        if (scanError.value == null) assertEquals(null to null, scanning.value to scanMode.value)
        return scanError
    }

    @Test
    fun segelScansGoToTheEndpointOfTheirModeAndRefuseOtherCodes() {
        scan(false, ScanMode.PENGISIAN, "S1"); scan(true, ScanMode.PENGISIAN, "S1")
        scan(false, ScanMode.PENGAMBILAN, "S1"); scan(true, ScanMode.PENGAMBILAN, "S1")
        // Each combination of mode and CRM flag is expected to hit its own scan endpoint, then
        // reload the list from the matching getSegel or getSegelCrm.
        assertEquals(listOf("scanSegel", "getSegel", "scanSegelCrm", "getSegelCrm", "scanSegelPengambilan", "getSegel",
            "scanSegelPengambilanCrm", "getSegelCrm"), called)
        // Cleared so that the next assertion can prove the refused cases reach no endpoint at all.
        called.clear()
        assertEquals("Barcode tidak sesuai dengan segel", scan(false, ScanMode.PENGISIAN, "S9").value)
        // A null ATM is refused with the session-expired message before any call.
        assertEquals("Data ATM tidak ditemukan (Session Expired?)", scan(false, ScanMode.PENGISIAN, "S1", null).value)
        assertEquals(emptyList<String>(), called)
    }

    @Test
    fun segelPhotosGoToTheEndpointOfTheirModeAndReloadTheLists() = runBlocking {
        // The photo's content does not matter, only that a non-empty file exists; 64 bytes valued
        // 0 to 63 are written.
        val photo = File(SoaRun.app.cacheDir, "segel.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val ok = UploadFotoResponse(true)
        val fake = api("uploadFotoSegel" to ok, "uploadFotoSegelPengisianCrm" to ok, "uploadFotoSegelPengambilan" to ok,
            "uploadFotoSegelPengambilanCrm" to ok, "getSegel" to segels, "getSegelCrm" to segels)
        // One holder is shared by all four uploads, and each upload's reload overwrites it.
        val aktif = state(listOf<SegelItem>())
        for ((crm, mode) in listOf(false to ScanMode.PENGISIAN, true to ScanMode.PENGISIAN,
                false to ScanMode.PENGAMBILAN, true to ScanMode.PENGAMBILAN)) {
            uploadFotoSegel(SoaRun.app, atm, crm, fake, "t", task, state(false), state(null), state(null), state(null),
                state(false), aktif, state(emptyList()), state(emptyList()), state(""), segel("S1"), photo, mode)
        }
        // Each upload is expected to go to the endpoint of its mode and CRM flag, followed by a
        // reload of the matching segel list.
        assertEquals(listOf("uploadFotoSegel", "getSegel", "uploadFotoSegelPengisianCrm", "getSegelCrm",
            "uploadFotoSegelPengambilan", "getSegel", "uploadFotoSegelPengambilanCrm", "getSegelCrm"), called)
        assertEquals(listOf("S1"), aktif.value.map { it.segel_no })
    }

    @Test
    fun elapsedSecondsCountOnlyWhileCheckedIn() {
        Session.isCheckedIn = false
        // The start is set 90 seconds back, but the timer is expected to read 0 while not checked
        // in.
        Session.checkInStartTime = System.currentTimeMillis() - 90_000
        assertEquals(0, calculateElapsedSeconds())
        Session.isCheckedIn = true
        // The range 90..91 allows for a second boundary passing between setting the start and
        // reading the timer.
        assertTrue(calculateElapsedSeconds() in 90..91)
        // A start time of 0 counts as no start, giving 0 even while checked in.
        Session.checkInStartTime = 0L
        assertEquals(0, calculateElapsedSeconds())
    }

    @Test
    fun sessionSavesLoadsAndClears() {
        Session.token = "tok"; Session.userName = "Budi"; Session.isCheckedIn = true; Session.activeAtmId = "ATM-1"
        Session.isOcrDone = true; Session.isAtmPhotoDone = true
        // Everything set above is written to storage through the Application context.
        Session.save(SoaRun.app)
        // A new process starts with nothing in memory.
        Session.clear(); Session.isOcrDone = false; Session.isAtmPhotoDone = false
        // After the in-memory clear the user counts as logged out, so the next load must restore
        // from storage.
        assertFalse(Session.isLoggedIn)
        Session.load(SoaRun.app)
        assertEquals(listOf("tok", "Budi", "ATM-1"), listOf(Session.token, Session.userName, Session.activeAtmId))
        // Load is expected to restore the two photo and OCR flags as well as the token, name and
        // ATM id.
        assertTrue(Session.isLoggedIn && Session.isCheckedIn && Session.isOcrDone && Session.isAtmPhotoDone)
        // The clear that takes the context also wipes the stored copy, so a load afterwards finds
        // an empty token and no check-in.
        Session.clear(SoaRun.app)
        Session.load(SoaRun.app)
        assertEquals("" to false, Session.token to Session.isCheckedIn)
        // A token of only spaces does not count as logged in.
        Session.token = "   "
        assertFalse(Session.isLoggedIn)
    }
}
