package com.mobile.soa

import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.data.api.dto.IdentifikasiKasetRequest
import com.mobile.soa.data.api.dto.ScanSegelRequest
import com.mobile.soa.data.api.dto.SegelItem
import com.mobile.soa.session.Session

// Posting a seal scan for an ATM (with its follow-up seal load) and
// posting a kaset identification request, with their error and loading state updates.
@Suppress("LongParameterList")
private suspend fun atmSessionScreenPostScanSegel(
    atm: CustodyAtm?,
    useCrm: Boolean,
    svc: SoaApiService,
    token: String,
    errorMsg: MutableState<String>,
    atmLat: MutableState<Double>,
    atmLng: MutableState<Double>,
    task: CustodyTask?,
    globalLoading: MutableState<Boolean>,
    segels: MutableState<List<SegelItem>>,
    scannedSegels: MutableState<List<SegelItem>>,
    abnormalSegels: MutableState<List<SegelItem>>,
    scanResult: MutableState<String>,
    atmStatus: MutableState<String>,
    inputBarcode: MutableState<String>,
    mode: MutableState<ScanMode?>,
    expectedCode: String,
    finalBarcode: String,
    currentMode: ScanMode
) {
    // A null ATM or ATM id skips the request and sets the session-expired message instead.
    atm?.id?.let { atmId ->
        if (finalBarcode != expectedCode) {
            // return@let yields Unit, which is non-null, so only the mismatch message is set, not
            // the session-expired one.
            errorMsg.atmSessionScreenLambda47("Barcode tidak sesuai dengan segel")
            return@let
        }
        try {
            // The endpoint is chosen by the currentMode passed in and by useCrm: four routes, each
            // sent the same ScanSegelRequest.
            val response = when (currentMode) {
                ScanMode.PENGISIAN -> if (useCrm) {
                    // expectedCode equals finalBarcode at this point, so either value could be
                    // sent.
                    svc.scanSegelCrm("Bearer $token", ScanSegelRequest(expectedCode, atmId, atmLat.atmSessionScreenGetLat(), atmLng.atmSessionScreenGetLng()))
                } else {
                    svc.scanSegel("Bearer $token", ScanSegelRequest(expectedCode, atm?.id ?: "", atmLat.atmSessionScreenGetLat(), atmLng.atmSessionScreenGetLng()))
                }
                ScanMode.PENGAMBILAN -> if (useCrm) {
                    svc.scanSegelPengambilanCrm("Bearer $token", ScanSegelRequest(expectedCode, atm?.id ?: "", atmLat.atmSessionScreenGetLat(), atmLng.atmSessionScreenGetLng()))
                } else {
                    svc.scanSegelPengambilan("Bearer $token", ScanSegelRequest(expectedCode, atm?.id ?: "", atmLat.atmSessionScreenGetLat(), atmLng.atmSessionScreenGetLng()))
                }
            }
            if (response.error) {
                errorMsg.atmSessionScreenLambda47(response.message ?: "Scan segel gagal")
            } else {
                // The seal lists are reloaded only after the server accepts the scan, before the
                // barcode input and mode are cleared.
                atmSessionScreenLoadSegel(
                    useCrm, svc, token, task, atm,
                    globalLoading, segels, scannedSegels, abnormalSegels, scanResult, atmStatus
                )
                inputBarcode.atmSessionScreenLambda41(null)
                mode.atmSessionScreenLambda44(null)
            }
        } catch (e: Exception) {
            errorMsg.atmSessionScreenLambda47(e.message)
        }
    } ?: errorMsg.atmSessionScreenLambda47("Data ATM tidak ditemukan (Session Expired?)")
}

@Suppress("LongParameterList", "TooGenericExceptionCaught")
private suspend fun atmSessionScreenPostIdentifikasiKaset(
    svc: SoaApiService,
    token: String,
    idPenggunaToInput: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    manualKasetBoxId: MutableState<String>,
    errorMsg: MutableState<String?>,
    successMsg: MutableState<String?>,
    showSuccessDialog: MutableState<Boolean>
) {
    // Returns before the loading flag is set, so a missing pengguna leaves the loading state
    // untouched.
    val pengguna = idPenggunaToInput.atmSessionScreenLambda55() ?: return
    isLoading.atmSessionScreenLambda65(true)
    try {
        val response = svc.identifikasiKaset("Bearer $token", IdentifikasiKasetRequest(
            Session.userId,
            pengguna,
            manualKasetBoxId.atmSessionScreenLambda58()
        ))
        // Success here is read from response.status, not from an error flag.
        if (response.status) {
            successMsg.atmSessionScreenLambda68(response.message ?: "Identifikasi Kaset Berhasil")
            showSuccessDialog.atmSessionScreenLambda62(false)
        } else {
            errorMsg.atmSessionScreenLambda98(response.message ?: "Identifikasi kaset gagal")
        }
    } catch (e: Exception) {
        errorMsg.atmSessionScreenLambda98(e.message)
    } finally {
        // Clears loading on success, on server rejection and on any exception.
        isLoading.atmSessionScreenLambda65(false)
    }
}
