/*
 * Posts one scanned seal value. The seal number, scanned text and mode are fixed when the object
 * is built. Invoking it passes them, with the ATM, task, API token and shared state, to
 * postScanSegel. Because these three are copies taken at construction, later changes to
 * scanningSegelNo or scanMode do not change what is posted. The scanningSegelNo and scanMode
 * holders themselves are still passed along.
 */
package com.mobile.soa

import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.data.api.dto.SegelItem

class AtmSessionSegelPostTask(
    private val currentSegelNo: String,
    private val scannedValue: String,
    private val currentMode: ScanMode,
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
    private val scanningSegelNo: MutableState<String?>,
    private val scanMode: MutableState<ScanMode?>,
) {
    /**
     * Each call posts the same captured values again, so invoking it twice sends the same seal
     * twice.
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
            currentSegelNo = currentSegelNo,
            scannedValue = scannedValue,
            currentMode = currentMode,
        )
    }
}
