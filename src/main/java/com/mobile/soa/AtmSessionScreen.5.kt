package com.mobile.soa

import android.content.Context
import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.data.api.dto.SegelItem
import com.mobile.soa.session.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Checks that both key entries match. On a match the key is marked as verified, the session is
// saved and the seals are loaded; otherwise an error is shown and both entries are cleared.
private fun prosesKunci(context: Context, scope: CoroutineScope,
    keyInput: MutableState<String>, confirmKey: MutableState<String?>,
    apiError: MutableState<String?>, keyVerified: MutableState<Boolean>,
    isCrmTask: Boolean, service: SoaApiService, authToken: String, task: CustodyTask,
    atm: CustodyAtm, isLoadingSegel: MutableState<Boolean>,
    segelAktif: MutableState<List<SegelItem>>, segelSebelumnya: MutableState<List<SegelItem>>,
    segelList: MutableState<List<SegelItem>>, crmBank: MutableState<String?>
) {
    // A null confirmation never equals the entered key, so a missing second entry is treated as a
    // mismatch.
    if (keyInput.value != confirmKey.value) {
        // Returns before any verification state is set, so a mismatch never marks the key verified
        // or saves the session.
        apiError.value = "Kombinasi kunci tidak sesuai"; keyInput.value = ""; confirmKey.value = null; return
    }
    // The flag is set on both the screen state and Session before save, so the saved session
    // records the verification even if the seal load later fails.
    keyVerified.value = true; Session.keyVerified = true; Session.save(context)
    scope.launch { loadSegel(isCrmTask, service, authToken, task, atm, isLoadingSegel, segelAktif, segelSebelumnya, segelList, crmBank, apiError) }
}

// Closes the scanner and, when a seal and scan mode are selected, processes the scanned value.
private fun onScannedValue(segelNo: String?, mode: ScanMode?,
    scope: CoroutineScope, showScanner: MutableState<Boolean>,
    atm: CustodyAtm, isCrmTask: Boolean,
    api: SoaApiService, authToken: String,
    scanError: MutableState<String?>,
    deviceLat: MutableState<Double?>, deviceLng: MutableState<Double?>,
    task: CustodyTask, isLoadingSegel: MutableState<Boolean>,
    segelAktif: MutableState<List<SegelItem>>,
    segelSebelumnya: MutableState<List<SegelItem>>,
    segelList: MutableState<List<SegelItem>>,
    crmBank: MutableState<String?>,
    apiError: MutableState<String?>,
    scanningSegelNo: MutableState<String?>,
    scanMode: MutableState<ScanMode?>,
    scannedValue: String
) {
    // The scanner closes even when no seal or mode is selected, so it never stays open after a
    // scan.
    showScanner.value = false
    if (segelNo == null || mode == null) return
    scope.launch {
        processScan(segelNo, scannedValue, mode, atm, isCrmTask, api, authToken, scanError,
            deviceLat, deviceLng, task, isLoadingSegel, segelAktif, segelSebelumnya,
            segelList, crmBank, apiError, scanningSegelNo, scanMode)
    }
}
