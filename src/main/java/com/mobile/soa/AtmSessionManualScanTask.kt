/*
 * Submits a seal value typed by hand. Invoking it passes the manual input text, the seal number
 * being scanned and the active scan mode to postScanSegel, together with the ATM, task, API token
 * and shared state. It adds no logic of its own. Every MutableState is passed straight through, so
 * postScanSegel updates the same seal lists, loading flag and error fields that the caller holds.
 */
package com.mobile.soa

import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.data.api.dto.SegelItem

class AtmSessionManualScanTask(
    private val scanningSegelNo: MutableState<String?>,
    private val manualScanValue: MutableState<String>,
    private val scanMode: MutableState<ScanMode?>,
    private val atm: CustodyAtm?,
    private val isCrmTask: Boolean,
    private val api: SoaApiService,
    private val authToken: String,
    private val scanError: MutableState<String?>,
    private val deviceLat: MutableState<Double?>,
    private val deviceLng: MutableState<Double?>,
    private val task: CustodyTask?,
    private val isLoadingSegel: MutableState<Boolean>,
    private val segelAktif: MutableState<List<SegelItem>>,
    private val segelSebelumnya: MutableState<List<SegelItem>>,
    private val segelList: MutableState<List<SegelItem>>,
    private val crmBank: MutableState<String>,
    private val apiError: MutableState<String?>,
) {
    /**
     * Call only while scanningSegelNo and scanMode are non-null; otherwise the !! reads throw
     * NullPointerException. All three values are read at call time, so the latest typed text and
     * mode are sent.
     */
    suspend operator fun invoke() {
        postScanSegel(
            atm = atm,
            isCrmTask = isCrmTask,
            api = api,
            authToken = authToken,
            scanError = scanError,
            deviceLat = deviceLat,
            deviceLng = deviceLng,
            task = task,
            isLoadingSegel = isLoadingSegel,
            segelAktif = segelAktif,
            segelSebelumnya = segelSebelumnya,
            segelList = segelList,
            crmBank = crmBank,
            apiError = apiError,
            scanningSegelNo = scanningSegelNo,
            scanMode = scanMode,
            currentSegelNo = scanningSegelNo.value!!,
            scannedValue = manualScanValue.value,
            currentMode = scanMode.value!!,
        )
    }
}
