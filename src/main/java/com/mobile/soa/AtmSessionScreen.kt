/*
 * Runs one ATM custody visit as a Compose screen: check in, unlock with a six-digit key
 * combination fetched from the server, scan and photograph each segel, identify a kaset, submit
 * OCR text, photograph the ATM and check out. The top-level suspend helpers take the screen's
 * MutableState holders, call SoaApiService and write results, error messages and loading flags
 * back into those holders. AtmSessionScreen reads the holders to decide which dialogs, scanners
 * and cameras to show. The shared Session object stores the check-in, key, OCR and ATM-photo
 * flags, so a recreated screen for the same ATM and task can resume. The key card appears only
 * after check-in, the segel lists only after the key is verified, and CHECK OUT is enabled only
 * once every segel is scanned and both the ATM photo and OCR steps are done.
 */
package com.mobile.soa

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.mobile.soa.data.api.SoaApiClient
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.data.api.dto.CheckinRequest
import com.mobile.soa.data.api.dto.CheckoutRequest
import com.mobile.soa.data.api.dto.GetSegelRequest
import com.mobile.soa.data.api.dto.IdentifikasiKasetRequest
import com.mobile.soa.data.api.dto.OcrResultRequest
import com.mobile.soa.data.api.dto.ReqKeyRequest
import com.mobile.soa.data.api.dto.ScanSegelRequest
import com.mobile.soa.data.api.dto.SegelItem
import com.mobile.soa.session.Session
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * Posts a check-in for the chosen ATM and task and reports the outcome as a Boolean. The timestamp
 * comes from nowText() and the coordinates from getLat/getLng, which send "0.0" when no GPS fix
 * has arrived. Errors in the response are written into errorMsg. Exceptions thrown by the call are
 * not caught here, so they reach the caller.
 */
suspend fun postCheckin(
    apiService: SoaApiService,
    bearer: String?,
    selectedAtm: CustodyAtm?,
    selectedTask: CustodyTask?,
    currentLat: MutableState<Double?>,
    currentLng: MutableState<Double?>,
    errorMsg: MutableState<String?>
): Boolean {
    val authHeader = "Bearer ${bearer}"
    val atmId = selectedAtm?.id ?: ""
    // The barcode falls back from stNo to code to an empty string. For example, a task with stNo
    // null and code "T01" sends stNo = "T01".
    val barcode = selectedTask?.stNo ?: selectedTask?.code ?: ""
    val response = apiService.checkin(
        authHeader,
        CheckinRequest(
            atmId = atmId,
            stNo = barcode,
            cekinAt = nowText(),
            latCekin = getLat(currentLat),
            longCekin = getLng(currentLng)
        )
    )
    // On failure the message is stored before false is returned, so the caller only has to check
    // the Boolean and the error dialog shows on its own. A null server message becomes "Check-in
    // gagal".
    return if (response.status) true else {errorMsg.value = response.message ?: "Check-in gagal"; false}
}

/**
 * Builds the same payload as postCheckin, with the same ATM id fallback, stNo/code fallback and
 * "0.0" coordinates, but sends the checkout field names and calls the checkout endpoint.
 * Exceptions from the call also propagate to the caller.
 */
suspend fun postCheckout(
    apiService: SoaApiService,
    bearer: String?,
    selectedAtm: CustodyAtm?,
    selectedTask: CustodyTask?,
    currentLat: MutableState<Double?>,
    currentLng: MutableState<Double?>,
    errorMsg: MutableState<String?>
): Boolean {
    val authHeader = "Bearer ${bearer}"
    val atmId = selectedAtm?.id ?: ""
    val barcode = selectedTask?.stNo ?: selectedTask?.code ?: ""
    val response = apiService.checkout(
        authHeader,
        CheckoutRequest(
            atmId = atmId,
            stNo = barcode,
            cekoutAt = nowText(),
            latCekout = getLat(currentLat),
            longCekout = getLng(currentLng)
        )
    )
    // A failed status stores the server message, or "Check-out gagal" when it is null, and returns
    // false.
    return if (response.status) true else {errorMsg.value = response.message ?: "Check-out gagal"; false}
}

// =====================================================================
// FUNGSI HELPER — PANGGIL API REQ KEY
// =====================================================================
private suspend fun requestKunci(
    selectedAtm: CustodyAtm?,
    apiService: SoaApiService,
    bearer: String?,
    reqKeyLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    kunciSession: MutableState<String?>,
    kunciResult: MutableState<String?>
) {
    // The flag is raised before the try, so the finally block clears it on every exit, including
    // the early return for a blank ATM id.
    reqKeyLoading.value = true

    try {
        // Trimming means an id such as " A01 " is sent as "A01". A null ATM, a null id or a
        // whitespace-only id all become blank and stop here without a request.
        val atmId = selectedAtm?.id?.trim().orEmpty()
        if (atmId.isBlank()) {
            errorMsg.value = "ATM ID tidak valid"
            return
        }

        val authHeader = "Bearer ${bearer}"

        // The request carries only the ATM id. The combination comes back in the kunci field of
        // the response.
        val resp = apiService.reqKey(authHeader, ReqKeyRequest(atmId = atmId))
        val returnedKunci = resp.kunci

        // Success needs both a true status and a non-blank kunci. A true status with an empty
        // kunci is treated as a failure and shows the server message or the register hint. On the
        // screen, both target holders are the same kunciServer state.
        if (resp.status && !returnedKunci.isNullOrBlank()) {
            kunciSession.value = returnedKunci
            kunciResult.value = returnedKunci
        } else {
            errorMsg.value = resp.message ?: "Gagal Mengambil Kombinasi Kunci, Silahkan Register Kombinasi Kunci Terlebih Dahulu"
        }
    } catch (e: HttpException) {
        // Shows the HTTP status and reason, for example "HTTP 404 Not Found".
        errorMsg.value = "HTTP ${e.code()} ${e.message()}"
    } catch (e: Exception) {
        // Any other failure, such as a timeout, shows its own message, or the generic network text
        // when the message is null.
        errorMsg.value = e.message ?: "Terjadi kesalahan jaringan"
    } finally {
        // Re-enables the Verifikasi button, whose enabled flag is this loading state.
        reqKeyLoading.value = false
    }
}

/**
 * Fetches the segel lists for the task and ATM and fills the active, previous and combined lists
 * plus crmBank. The screen calls it after key verification, on session restore, and after each
 * successful scan or photo upload. The scan and photo flags shown on the cards therefore always
 * come from the server. On a failed status or an exception, the existing lists are left unchanged.
 */
suspend fun loadSegel(
    isCrm: Boolean,
    apiService: SoaApiService,
    bearer: String?,
    selectedTask: CustodyTask?,
    selectedAtm: CustodyAtm?,
    isLoadingSegel: MutableState<Boolean>,
    segelAktif: MutableState<List<SegelItem>>,
    segelSebelumnya: MutableState<List<SegelItem>>,
    segelList: MutableState<List<SegelItem>>,
    crmBank: MutableState<String>,
    apiError: MutableState<String?>
) {
    // Set before the try so the finally clears it even when the status check returns early. While
    // it is true, the screen shows a spinner instead of the lists.
    isLoadingSegel.value = true

    try {
        val authHeader = "Bearer ${bearer}"

        // =========================
        // REQUEST API
        // =========================
        val response = if (isCrm) {

            // The CRM endpoint takes separate named arguments: the task date, the officer id from
            // Session.userId, the ATM id, the task's stBarcode and a fixed bank code literal.
            apiService.getSegelCrm(
                authHeader,
                isbank = "009",
                isdate = selectedTask?.date ?: "",
                ispetugas = Session.userId,
                atm = selectedAtm?.id ?: "",
                stBarcode = selectedTask?.stBarcode ?: ""
            )

        } else {

            // The non-CRM endpoint receives only the ATM id and the task's stBarcode, wrapped in a
            // GetSegelRequest.
            apiService.getSegel(
                authHeader,
                GetSegelRequest(
                    atm = selectedAtm?.id ?: "",
                    st_barcode = selectedTask?.stBarcode ?: ""
                )
            )
        }

        // =========================
        // CEK STATUS API
        // =========================
        if (!response.status) {

            // A failed status leaves all three lists and crmBank untouched. If the server sends no
            // message, apiError becomes null and no error dialog appears.
            apiError.value = response.message

            return
        }

        // =========================
        // SIMPAN DAFTAR SEGEL
        // =========================
        segelAktif.value = response.data
        // data_b holds the previous segels. The screen lists them under "DAFTAR SEGEL SEBELUMNYA"
        // and scans them in PENGAMBILAN mode.
        segelSebelumnya.value = response.data_b

        // Active items come first. For example, 3 active and 2 previous items give a 5-item list
        // in that order.
        segelList.value = response.data + response.data_b

        // =========================
        // SEGEL BANK DARI ITEM PERTAMA
        // =========================
        crmBank.value = response.data.firstOrNull()?.segel_bank ?: ""

    } catch (e: Exception) {

        // Covers network, HTTP and parsing failures alike. A null exception message leaves no
        // dialog showing.
        apiError.value = e.message

    } finally {

        // Runs after either return path, so the spinner never stays on after a failed load.
        isLoadingSegel.value = false
    }
}

// Posting a seal scan for an ATM (with its follow-up seal load) and
// posting a kaset identification request, with their error and loading state updates.
@Suppress("LongParameterList")
suspend fun postScanSegel(
    atm: CustodyAtm?,
    isCrmTask: Boolean,
    api: SoaApiService,
    authToken: String,
    scanError: MutableState<String?>,
    deviceLat: MutableState<Double?>,
    deviceLng: MutableState<Double?>,
    task: CustodyTask?,
    isLoadingSegel: MutableState<Boolean>,
    segelAktif: MutableState<List<SegelItem>>,
    segelSebelumnya: MutableState<List<SegelItem>>,
    segelList: MutableState<List<SegelItem>>,
    crmBank: MutableState<String>,
    apiError: MutableState<String?>,
    scanningSegelNo: MutableState<String?>,
    scanMode: MutableState<ScanMode?>,
    currentSegelNo: String,
    scannedValue: String,
    currentMode: ScanMode
) {
    // The ?: run fallback fires only when atm or its id is null. Every exit from the let block
    // yields Unit, which is non-null, so a mismatch or a failed request never reaches the "Session
    // Expired" message.
    atm?.id?.let { atmId ->
        if (scannedValue != currentSegelNo) {
            // The comparison is exact, with no trimming or case folding, so " S123" or "s123"
            // against "S123" is rejected and nothing is sent to the server.
            scanError.value = "Barcode tidak sesuai dengan segel"
            return@let
        }
        // Exceptions from the request or from the follow-up loadSegel are caught here and shown in
        // the Scan Gagal dialog.
        try {
            // The endpoint is chosen by the currentMode passed in and by isCrmTask: four routes, each
            // sent the same ScanSegelRequest.
            val response = when (currentMode) {
                // Inside the let block, atmId and atm?.id ?: "" are the same non-null id. The CRM
                // and non-CRM branches differ only in the endpoint they call.
                ScanMode.PENGISIAN -> if (isCrmTask) {
                    // currentSegelNo equals scannedValue at this point, so either value could be
                    // sent.
                    api.scanSegelCrm("Bearer $authToken", ScanSegelRequest(currentSegelNo, atmId, getLat(deviceLat), getLng(deviceLng)))
                } else {
                    api.scanSegel("Bearer $authToken", ScanSegelRequest(currentSegelNo, atm?.id ?: "", getLat(deviceLat), getLng(deviceLng)))
                }
                // PENGAMBILAN scans belong to the previous segels (data_b), and PENGISIAN scans to
                // the active ones.
                ScanMode.PENGAMBILAN -> if (isCrmTask) {
                    api.scanSegelPengambilanCrm("Bearer $authToken", ScanSegelRequest(currentSegelNo, atm?.id ?: "", getLat(deviceLat), getLng(deviceLng)))
                } else {
                    api.scanSegelPengambilan("Bearer $authToken", ScanSegelRequest(currentSegelNo, atm?.id ?: "", getLat(deviceLat), getLng(deviceLng)))
                }
            }
            // This endpoint family signals failure through the error flag rather than status. On
            // failure, the selected segel and mode stay set.
            if (response.error) {
                scanError.value = response.message ?: "Scan segel gagal"
            } else {
                // authToken is passed as the bearer. Failures inside loadSegel go to apiError, not
                // scanError, and do not stop the selection from being cleared.
                loadSegel(
                    isCrmTask, api, authToken, task, atm,
                    isLoadingSegel, segelAktif, segelSebelumnya, segelList, crmBank, apiError
                )
                // Both values are cleared, which removes the scanner and manual-input conditions;
                // each of those needs a non-null segel and mode.
                scanningSegelNo.value = null
                scanMode.value = null
            }
        } catch (e: Exception) {
            // A null exception message leaves scanError null, so no dialog appears for that case.
            scanError.value = e.message
        }
    } ?: run { scanError.value = "Data ATM tidak ditemukan (Session Expired?)" }
}

/**
 * Sends a kaset identification that combines Session.userId, the value in idPenggunaToInput and
 * the text in manualKasetBoxId. A success writes successMsg and sets showSuccessDialog to false,
 * while a failure writes errorMsg. When idPenggunaToInput holds null, the function returns before
 * touching any state.
 */
@Suppress("LongParameterList", "TooGenericExceptionCaught")
suspend fun postIdentifikasiKaset(
    svc: SoaApiService,
    token: String,
    idPenggunaToInput: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    manualKasetBoxId: MutableState<String>,
    errorMsg: MutableState<String?>,
    successMsg: MutableState<String?>,
    showSuccessDialog: MutableState<Boolean>
) {
    // This early return happens before the loading flag is raised, so no "Memproses..." state is
    // ever shown for a null input.
    val pengguna = idPenggunaToInput.value ?: return
    isLoading.value = true
    try {
        // The arguments are positional: the user id, then the idPenggunaToInput value, then the
        // manualKasetBoxId text.
        val response = svc.identifikasiKaset("Bearer $token", IdentifikasiKasetRequest(
            Session.userId,
            pengguna,
            manualKasetBoxId.value
        ))
        // On success the server message, or the default text, goes to successMsg, and the flag
        // holder is set to false; on the screen that closes the kaset dialog.
        if (response.status) {
            successMsg.value = response.message ?: "Identifikasi Kaset Berhasil"
            showSuccessDialog.value = false
        } else {
            errorMsg.value = response.message ?: "Identifikasi kaset gagal"
        }
    } catch (e: Exception) {
        // The exception message may be null, in which case no error dialog is shown.
        errorMsg.value = e.message
    } finally {
        // Clears the processing flag that disables the dialog buttons, whatever the outcome.
        isLoading.value = false
    }
}

// Submits an OCR result for an ATM custody task and updates the screen state.
suspend fun postOcrResult(
    service: SoaApiService,
    bearer: String?,
    atm: CustodyAtm?,
    activeState: CustodyTask?,
    context: Context,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    successMessage: MutableState<String?>,
    isOcrSuccessState: MutableState<Boolean>,
    finalResult: String
) {
    // The loading flag disables the Kirim button of the OCR result dialog until the post returns.
    setLoading(isLoading, true)
    try {
        val token = "Bearer $bearer"
        // Because ?: binds more loosely than .orEmpty(), this reads as stNo ?: (code.orEmpty()).
        // The result is stNo, else code, else "". For example, stNo null and code "T9" gives "T9".
        val request = OcrResultRequest(
            user_id = Session.userId,
            atm_no = atm?.id.orEmpty(),
            stno = activeState?.stNo ?: activeState?.code.orEmpty(),
            ocr_text = finalResult
        )
        val ocrResponse = service.submitOcrResult(token, request)
        // On success the screen flag and Session.isOcrDone are both set, and Session.save persists
        // the latter. A restored session can then count OCR as done toward CHECK OUT.
        if (ocrResponse.status) {
            setSuccessMessage(successMessage, "Proses OCR Sukses")
            setOcrDone(isOcrSuccessState, true)
            Session.isOcrDone = true
            Session.save(context)
        } else {
            // A failed status keeps isOcrDone false, so CHECK OUT stays disabled.
            setErrorMessage(errorMessage, ocrResponse.message ?: "Gagal submit OCR")
        }
    } catch (e: Exception) {
        // Any thrown exception lands in the same error holder; a null message leaves no dialog.
        setErrorMessage(errorMessage, e.message)
    } finally {
        // The finally block clears the loading flag after both success and failure.
        setLoading(isLoading, false)
    }
}

// Compresses the segel photo, uploads it to the endpoint matching the scan mode
// and reloads the segel lists when the upload succeeds.
suspend fun uploadFotoSegel(
    context: Context,
    atm: CustodyAtm?,
    isCrm: Boolean,
    service: SoaApiService,
    token: String,
    task: CustodyTask?,
    loading: MutableState<Boolean>,
    errorText: MutableState<String?>,
    lat: MutableState<Double?>,
    lng: MutableState<Double?>,
    busy: MutableState<Boolean>,
    segelPengisian: MutableState<List<SegelItem>>,
    segelPengambilan: MutableState<List<SegelItem>>,
    segel: MutableState<List<SegelItem>>,
    segelInfo: MutableState<String>,
    photo: SegelItem,
    imageFile: File,
    mode: ScanMode
) {
    // The outer try/finally wraps the inner try/catch so the loading flag clears on every exit,
    // including the early return when compression yields an empty file.
    try {

        // The flag disables both buttons of the preview dialog while the upload runs.
        setLoading(loading, true)

        try {

            // compressImage50Percent returns the original file unchanged when the image cannot be
            // decoded. The check below therefore tests whichever file comes back.
            val compressedFile =
                compressImage50Percent(
                    context,
                    imageFile
                )

            // A missing or zero-length file stops the upload with an error message. The outer
            // finally still clears the loading flag.
            if (
                !compressedFile.exists() ||
                compressedFile.length() <= 0L
            ) {
                setError(
                    errorText,
                    "File foto tidak valid setelah kompres"
                )
                return
            }

            // Logs the path and byte size of the file about to be sent, under the UPLOAD_DEBUG
            // tag.
            Log.e(
                "UPLOAD_DEBUG",
                "UPLOAD FILE = ${compressedFile.absolutePath}, size=${compressedFile.length()}"
            )

            // The image goes in a multipart field named "file" with type image/jpeg. Its filename
            // is the compressed file's name, such as upload_<millis>.jpg.
            val fotoPart =
                MultipartBody.Part.createFormData(
                    name = "file",
                    filename = compressedFile.name,
                    body = compressedFile.asRequestBody(
                        "image/jpeg".toMediaType()
                    )
                )

            // Every text field is a text/plain part built with toPart. The segel number identifies
            // which segel the photo belongs to.
            val idPart = photo.segel_no.toPart()

            val atmPart = (atm?.id ?: "").toPart()

            // When no GPS fix has arrived yet, the coordinates go as "0.0".
            val latPart =
                getLat(lat).toPart()

            val lngPart =
                getLng(lng).toPart()

            // Four endpoints are chosen from mode and isCrm. Only the CRM variants take an extra
            // part with the task's stNo, sent as "" when task or stNo is null.
            val res =
                when (mode) {
                    ScanMode.PENGISIAN -> {

                        if (isCrm) {

                            service.uploadFotoSegelPengisianCrm(
                                "Bearer $token",
                                fotoPart,
                                idPart,
                                atmPart,
                                latPart,
                                lngPart,
                                (task?.stNo ?: "").toPart()
                            )

                        } else {

                            service.uploadFotoSegel(
                                "Bearer $token",
                                fotoPart,
                                idPart,
                                atmPart,
                                latPart,
                                lngPart
                            )
                        }
                    }

                    ScanMode.PENGAMBILAN -> {

                        if (isCrm) {

                            service.uploadFotoSegelPengambilanCrm(
                                "Bearer $token",
                                fotoPart,
                                idPart,
                                atmPart,
                                latPart,
                                lngPart,
                                (task?.stNo ?: "").toPart()
                            )

                        } else {

                            service.uploadFotoSegelPengambilan(
                                "Bearer $token",
                                fotoPart,
                                idPart,
                                atmPart,
                                latPart,
                                lngPart
                            )
                        }
                    }
                }

            // On success the lists are reloaded, with the parameters mapped by position: busy is
            // loadSegel's loading flag, segelPengisian and segelPengambilan receive the active and
            // previous lists, and segelInfo receives crmBank.
            if (res.status) {

                loadSegel(
                    isCrm,
                    service,
                    token,
                    task,
                    atm,
                    busy,
                    segelPengisian,
                    segelPengambilan,
                    segel,
                    segelInfo,
                    errorText
                )

            } else {

                // A failed status shows the server message, or "Upload foto gagal", and leaves the
                // lists unchanged.
                setError(
                    errorText,
                    res.message ?: "Upload foto gagal"
                )
            }

        } catch (e: Exception) {

            // Caught inside the outer try so the finally still runs. A null message becomes
            // "Unknown error".
            setError(
                errorText,
                e.message ?: "Unknown error"
            )
        }

    } finally {

        // Runs last on every path, re-enabling the Upload and Batal buttons.
        setLoading(loading, false)
    }
}

// Checks that both key entries match. On a match the key is marked as verified, the session is
// saved and the seals are loaded; otherwise an error is shown and both entries are cleared.
private fun prosesKunci(context: Context, scope: CoroutineScope,
    keyInput: MutableState<String>, confirmKey: MutableState<String?>,
    apiError: MutableState<String?>, keyVerified: MutableState<Boolean>,
    isCrmTask: Boolean, service: SoaApiService, authToken: String, task: CustodyTask?,
    atm: CustodyAtm?, isLoadingSegel: MutableState<Boolean>,
    segelAktif: MutableState<List<SegelItem>>, segelSebelumnya: MutableState<List<SegelItem>>,
    segelList: MutableState<List<SegelItem>>, crmBank: MutableState<String>
) {
    // The typed input is compared with the combination from the server. For example, "123456"
    // against "123457" fails. Clearing confirmKey to null makes the next Verifikasi press fetch
    // the combination again instead of comparing.
    if (keyInput.value != confirmKey.value) {
        apiError.value = "Kombinasi kunci tidak sesuai"; keyInput.value = ""; confirmKey.value = null; return
    }
    // The screen flag is set first, which hides the key card. Session is then updated and saved,
    // so a restored session skips the key step.
    keyVerified.value = true; Session.isKeyVerified = true; Session.save(context)
    // The load runs in a launched coroutine, so this non-suspend function returns at once. The
    // spinner shows while the lists are fetched.
    scope.launch { loadSegel(isCrmTask, service, authToken, task, atm, isLoadingSegel, segelAktif, segelSebelumnya, segelList, crmBank, apiError) }
}

// Closes the scanner and, when a seal and scan mode are selected, processes the scanned value.
private fun onScannedValue(segelNo: String?, mode: ScanMode?,
    scope: CoroutineScope, showScanner: MutableState<Boolean>,
    atm: CustodyAtm?, isCrmTask: Boolean,
    api: SoaApiService, authToken: String,
    scanError: MutableState<String?>,
    deviceLat: MutableState<Double?>, deviceLng: MutableState<Double?>,
    task: CustodyTask?, isLoadingSegel: MutableState<Boolean>,
    segelAktif: MutableState<List<SegelItem>>,
    segelSebelumnya: MutableState<List<SegelItem>>,
    segelList: MutableState<List<SegelItem>>,
    crmBank: MutableState<String>,
    apiError: MutableState<String?>,
    scanningSegelNo: MutableState<String?>,
    scanMode: MutableState<ScanMode?>,
    scannedValue: String
) {
    // The scanner closes first on every call, even when no segel or mode is selected and nothing
    // is posted.
    showScanner.value = false
    if (segelNo == null || mode == null) return
    // The post runs in the screen's coroutine scope, so the scanner callback does not wait for the
    // network.
    scope.launch {
        // The task is built from the values captured when the scan finished, then invoked inside
        // the coroutine.
        val processScan = AtmSessionSegelPostTask(segelNo, scannedValue, mode, atm, isCrmTask, api, authToken, scanError,
            deviceLat, deviceLng, task, isLoadingSegel, segelAktif, segelSebelumnya,
            segelList, crmBank, apiError, scanningSegelNo, scanMode)
        processScan()
    }
}

// Draws the segel card, with its number, nominal, total, barcode and scan button.
// A second button beside it takes the segel's photo.
@Composable
private fun SegelCard(
    segel: SegelItem,
    onScan: () -> Unit,
    onFoto: () -> Unit
) {
    // Full-width card with vertical spacing, so consecutive segel cards stack with gaps.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 8.dp),
        shape = RoundedCornerShape(14.dp)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text("Segel No: ${segel.segel_no}", fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Column(modifier = Modifier.weight(1f)) {
                    // Nominal and total are shown only when non-null. formatCurrency turns them
                    // into grouped rupiah text, or "-" for a blank value.
                    segel.segel_nominal?.let { Text("Rp ${formatCurrency(it)}") }
                    segel.segel_total?.let { Text("Total Rp ${formatCurrency(it)}", fontWeight = FontWeight.Bold) }
                }
                // When segel_barcode is present, AsyncImage loads it as the image model at 64 dp;
                // when it is null, the row holds only the amounts.
                segel.segel_barcode?.let { barcode ->
                    AsyncImage(
                        model = barcode,
                        contentDescription = null,
                        modifier = Modifier.size(64.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Scanning is enabled only while segel_iscan is 0. Any other value disables the
                // button and labels it "Scanned".
                OutlinedButton(
                    onClick = onScan,
                    modifier = Modifier.weight(1f),
                    enabled = segel.segel_iscan == 0
                ) {
                    Text(if (segel.segel_iscan == 0) "Scan" else "Scanned")
                }
                // The photo button is always enabled. It reads "Foto Ulang" once segel_isfoto is
                // non-zero, so a photo can be retaken.
                OutlinedButton(onClick = onFoto, modifier = Modifier.weight(1f)) {
                    Text(if (segel.segel_isfoto == 0) "Foto" else "Foto Ulang")
                }
            }
        }
    }
}

/**
 * Six-digit numeric entry: a transparent TextField receives the keystrokes, and a row of six
 * bordered boxes shows one digit each.
 */
@Composable
fun SixDigitBoxInput(value: String, onValueChange: (String) -> Unit) {
    Box(contentAlignment = Alignment.Center) {
        // alpha(0f) hides the field's own text but leaves it in the layout, able to take input
        // with the number keyboard.
        TextField(
            value = value,
            onValueChange = {
                if (it.length <= 6 && it.all { ch -> ch.isDigit() }) {
                    // A change is passed on only when the whole new value is at most six digits.
                    // Typing "12a" or pasting "1234567" is dropped entirely, not trimmed.
                    onValueChange(it)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .alpha(0f), // hide content, bisa gunakan `alpha(0f)`
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        // The boxes are drawn after the field, so they sit on top of it in the Box.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Always six boxes, whatever the value's length.
            repeat(6) { index ->
                Box(
                    Modifier
                        .size(48.dp, 56.dp)
                        .border(1.dp, Color.Gray, RoundedCornerShape(8.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // Box i shows character i of the value, or nothing past its end. For "123",
                    // boxes 4 to 6 are blank.
                    Text(
                        text = value.getOrNull(index)?.toString() ?: "",
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

    }
}

/**
 * Formats an amount with Indonesian digit grouping. For example, "1.500.000" has its dots removed,
 * parses to 1500000 and prints as "1.500.000", and "150000" becomes "150.000".
 */
fun formatCurrency(value: String?): String {
    // Null, empty or whitespace-only input shows a dash.
    if (value.isNullOrBlank()) return "-"
    return try {
        val parsed = value.replace(".", "").toLong()
        NumberFormat.getNumberInstance(Locale("id", "ID")).format(parsed)
    } catch (e: Exception) {
        // Text that still does not parse after removing dots, such as "12,5" or "abc", is returned
        // unchanged.
        value
    }
}

/**
 * Copies the source file into the app cache under a name made from the current millisecond time.
 * Both streams are closed by use even when the copy throws.
 */
@Throws(IOException::class)
fun copyToUploadFile(context: Context, src: File): File {
    val destFile = File(context.cacheDir, "upload_${System.currentTimeMillis()}.jpg")
    src.inputStream().use { input ->
        destFile.outputStream().use { output -> input.copyTo(output) }
    }
    return destFile
}


/**
 * Decodes the image, scales it so its longer side is 1280 px while keeping the aspect ratio, and
 * writes it as a JPEG at quality 70 into a new cache file. When decoding fails, the source file
 * itself is returned.
 */
@Throws(FileNotFoundException::class)
fun compressImage50Percent(context: Context, sourceFile: File): File {
    val bitmap = BitmapFactory.decodeFile(sourceFile.absolutePath) ?: return sourceFile

    val max = 1280
    // Width divided by height: above 1 for landscape, below 1 for portrait, and exactly 1 for
    // square images.
    val scale = bitmap.width.toFloat() / bitmap.height.toFloat()
    // A 4000x3000 image (ratio 1.333) becomes 1280x960, and a 3000x4000 image (ratio 0.75) becomes
    // 960x1280. Smaller images are scaled up to the same bound, so 640x480 also becomes 1280x960.
    val (maxW, maxH) = if (scale > 1f) max to (max / scale).toInt() else (max * scale).toInt() to max
    // Filtering is turned on for smoother scaling.
    val scaled = Bitmap.createScaledBitmap(bitmap, maxW, maxH, true)
    // createScaledBitmap can return the same bitmap when no resize is needed. The original is
    // recycled only when it is a different object.
    if (bitmap !== scaled) bitmap.recycle()

    // A new cache file is created for each call, named with the current millisecond time.
    val out = File(context.cacheDir, "upload_${System.currentTimeMillis()}.jpg")
    out.outputStream().use { fos ->
        scaled.compress(Bitmap.CompressFormat.JPEG, 70, fos)
    }
    // The scaled bitmap is recycled once it has been written.
    scaled.recycle()
    return out
}



/**
 * Computes the whole seconds since check-in from the start time stored in Session. For example, a
 * start 65,500 ms ago gives 65.
 */
fun calculateElapsedSeconds(): Int {
    val startMs = Session.checkInStartTime
    // Returns 0 when not checked in, or when no start time was stored (0).
    return if (Session.isCheckedIn && startMs != 0L) {
        ((System.currentTimeMillis() - startMs) / 1000).toInt()
    } else {
        0
    }
}

/**
 * Wraps a string as a text/plain request body, used for every non-file multipart field.
 */
fun String.toPart(): RequestBody = this.toRequestBody("text/plain".toMediaType())

/**
 * Holds every piece of screen state in remembered values, each paired with a MutableState adapter
 * so the suspend helpers and task objects can write to it. Dialogs, scanners and camera screens
 * are shown by flags or nullable values and drawn over the main Box.
 */
@Composable
fun AtmSessionScreen(
    task: CustodyTask?, atm: CustodyAtm?, authToken: String, onBack: () -> Unit, onCheckout: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The API service comes from the shared SoaApiClient instead of being passed in.
    val api = SoaApiClient.api

    // The initial values come from Session, so a screen recreated while checked in starts with the
    // CHECK OUT button and a running timer.
    var isCheckedIn by remember { mutableStateOf(Session.isCheckedIn) }
    // The getter and setter lambdas are wrapped into a holder that the helpers, which take
    // MutableState, can use to read and write this delegated variable.
    val isCheckedInState = stateOf({ isCheckedIn }) { isCheckedIn = it }
    var isRunning by remember { mutableStateOf(Session.isCheckedIn) }
    val isRunningState = stateOf({ isRunning }) { isRunning = it }
    // The holder object is kept, as well as the delegated variable, because AtmSessionLocationTask
    // takes the MutableIntState itself.
    val elapsedSecondsState = remember { mutableIntStateOf(calculateElapsedSeconds()) }
    var elapsedSeconds by elapsedSecondsState
    var showConfirmCheckin by remember { mutableStateOf(false) }
    var showConfirmCheckout by remember { mutableStateOf(false) }

    // State untuk kunci
    var kunciServer by remember { mutableStateOf<String?>(null) }
    // kunciServer null means no combination has been fetched yet. The Verifikasi button uses this
    // to choose between fetching and comparing.
    val kunciServerState = stateOf({ kunciServer }) { kunciServer = it }
    var kunciInput by remember { mutableStateOf("") }
    val kunciInputState = stateOf({ kunciInput }) { kunciInput = it }
    var isRequestingKey by remember { mutableStateOf(false) }
    val isRequestingKeyState = stateOf({ isRequestingKey }) { isRequestingKey = it }
    // Starts false even when Session says verified; the restore effect copies the saved flag only
    // when the ATM and task match.
    var isKeyVerified by remember { mutableStateOf(false) }
    val isKeyVerifiedState = stateOf({ isKeyVerified }) { isKeyVerified = it }
    var segelList by remember { mutableStateOf<List<SegelItem>>(emptyList()) }
    // The screen renders only segelAktif and segelSebelumnya; segelList holds both joined.
    val segelListState = stateOf({ segelList }) { segelList = it }
    var segelAktif by remember { mutableStateOf<List<SegelItem>>(emptyList()) }
    val segelAktifState = stateOf({ segelAktif }) { segelAktif = it }
    var segelSebelumnya by remember { mutableStateOf<List<SegelItem>>(emptyList()) }
    val segelSebelumnyaState = stateOf({ segelSebelumnya }) { segelSebelumnya = it }
    var isLoadingSegel by remember { mutableStateOf(false) }
    val isLoadingSegelState = stateOf({ isLoadingSegel }) { isLoadingSegel = it }

    // State untuk scan barcode
    var scanningSegelNo by remember { mutableStateOf<String?>(null) }
    // The segel currently awaiting a scan. Together with scanMode, it must be non-null for the
    // scanner or the manual dialog to appear.
    val scanningSegelNoState = stateOf({ scanningSegelNo }) { scanningSegelNo = it }
    var scanMode by remember { mutableStateOf<ScanMode?>(null) }
    val scanModeState = stateOf({ scanMode }) { scanMode = it }
    var scanError by remember { mutableStateOf<String?>(null) }
    val scanErrorState = stateOf({ scanError }) { scanError = it }
    var showScanner by remember { mutableStateOf(false) }
    // The scanner callback sets this to false before posting.
    val showScannerState = stateOf({ showScanner }) { showScanner = it }

    // State untuk scan kaset
    var showKasetScanner by remember { mutableStateOf(false) }
    var scannedKasetCode by remember { mutableStateOf<String?>(null) }
    // The kaset dialog appears only while this is non-null and showKasetDialog is true.
    val scannedKasetCodeState = stateOf({ scannedKasetCode }) { scannedKasetCode = it }
    var kasetNotes by remember { mutableStateOf("") }
    val kasetNotesState = stateOf({ kasetNotes }) { kasetNotes = it }
    var showKasetDialog by remember { mutableStateOf(false) }
    val showKasetDialogState = stateOf({ showKasetDialog }) { showKasetDialog = it }
    var isProcessingKaset by remember { mutableStateOf(false) }
    val isProcessingKasetState = stateOf({ isProcessingKaset }) { isProcessingKaset = it }
    // Shared Info message holder, written by the kaset, OCR and ATM-photo flows.
    var kasetResultMessage by remember { mutableStateOf<String?>(null) }
    val kasetResultMessageState = stateOf({ kasetResultMessage }) { kasetResultMessage = it }

    // State untuk OCR
    var showOcrCamera by remember { mutableStateOf(false) }
    var ocrResultText by remember { mutableStateOf<String?>(null) }
    // A non-null value opens the OCR result dialog; the camera callback fills it in.
    val ocrResultTextState = stateOf({ ocrResultText }) { ocrResultText = it }
    var isProcessingOcr by remember { mutableStateOf(false) }
    val isProcessingOcrState = stateOf({ isProcessingOcr }) { isProcessingOcr = it }

    // State untuk foto segel
    var selectedSegelForPhoto by remember { mutableStateOf<SegelItem?>(null) }
    // The segel chosen for a photo. The segel camera appears only while this is set.
    val selectedSegelForPhotoState = stateOf({ selectedSegelForPhoto }) { selectedSegelForPhoto = it }
    var showCameraForFoto by remember { mutableStateOf(false) }
    var isUploadingFoto by remember { mutableStateOf(false) }
    val isUploadingFotoState = stateOf({ isUploadingFoto }) { isUploadingFoto = it }

    // ✅ State untuk preview foto
    var previewFotoFile by remember { mutableStateOf<File?>(null) }
    // The captured photo waiting for the user to confirm in the preview dialog. Batal deletes the
    // file.
    val previewFotoFileState = stateOf({ previewFotoFile }) { previewFotoFile = it }
    var showPreviewFoto by remember { mutableStateOf(false) }
    val showPreviewFotoState = stateOf({ showPreviewFoto }) { showPreviewFoto = it }

    var fotoMode by remember { mutableStateOf<ScanMode?>(null) }
    // Records which list the photographed segel came from. uploadFotoSegel uses it to pick the
    // PENGISIAN or PENGAMBILAN endpoint.
    val fotoModeState = stateOf({ fotoMode }) { fotoMode = it }
    var apiError by remember { mutableStateOf<String?>(null) }
    // Any non-null value shows the Error dialog. The ATM photo upload also checks it afterwards to
    // tell success from failure.
    val apiErrorState = stateOf({ apiError }) { apiError = it }
    var crmBank by remember { mutableStateOf("") }
    val crmBankState = stateOf({ crmBank }) { crmBank = it }
    var deviceLat by remember { mutableStateOf<Double?>(null) }
    // Null until the location callback delivers a fix. getLat and getLng then send "0.0".
    val deviceLatState = stateOf({ deviceLat }) { deviceLat = it }
    var deviceLng by remember { mutableStateOf<Double?>(null) }
    val deviceLngState = stateOf({ deviceLng }) { deviceLng = it }
    var hasLocationPermission by remember { mutableStateOf(false) }
    // Set by the permission callback, and used as a key of the GPS effect after check-in.
    val hasLocationPermissionState = stateOf({ hasLocationPermission }) { hasLocationPermission = it }
    var showCameraForAtm by remember { mutableStateOf(false) }
    // Temporary ATM photo file, deleted on Batal or after a successful upload.
    var previewAtmFotoFile by remember { mutableStateOf<File?>(null) }
    var showPreviewAtmFoto by remember { mutableStateOf(false) }
    var atmFotoNote by remember { mutableStateOf("") }
    var isUploadingAtmFoto by remember { mutableStateOf(false) }
    val isUploadingAtmFotoState = stateOf({ isUploadingAtmFoto }) { isUploadingAtmFoto = it }
    var isOcrDone by remember { mutableStateOf(false) }
    // Starts false, and is set from Session only by the restore effect or by a successful OCR
    // post.
    val isOcrDoneState = stateOf({ isOcrDone }) { isOcrDone = it }
    var showManualScanDialog by remember { mutableStateOf(false) }
    var manualScanValue by remember { mutableStateOf("") }
    // Typed seal code for the manual entry dialog, cleared each time the dialog opens.
    val manualScanValueState = stateOf({ manualScanValue }) { manualScanValue = it }

    // Status foto ATM, salah satu syarat CHECK OUT
    var isAtmPhotoDone by remember { mutableStateOf(Session.isAtmPhotoDone) }
    // Unlike the key and OCR flags, this starts from Session directly, even before the restore
    // effect checks the ATM and task.
    val isAtmPhotoDoneState = stateOf({ isAtmPhotoDone }) { isAtmPhotoDone = it }
    // False when task is null or its isCrm is not true. It selects the CRM endpoints throughout.
    val isCrmTask = task?.isCrm == true
    // ✅ Permission launcher lokasi
    val locationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val granted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
                permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true

        // Permission counts as granted when either fine or coarse location was allowed.
        hasLocationPermission = granted

        // Logs the permission result under the GPS_PERMISSION tag.
        Log.e("GPS_PERMISSION", "granted=$granted")

        // The location is requested once more after a grant, since a fix cannot be taken before
        // permission.
        if (granted) {
            // ✅ dispatch ulang SETELAH permission dapat
            LocationHelper.getLocation(context) { lat, lng ->
                Log.e("GPS_PERMISSION", "GPS AFTER PERMISSION lat=$lat lng=$lng")
                // The callback writes the coordinates into state, and later requests read them
                // through getLat/getLng.
                deviceLat = lat
                deviceLng = lng
            }
        }
    }

    // ✅ Minta permission saat pertama kali masuk screen
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition and asks for both location permissions
        // together.
        locationPermissionLauncher.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
    }

    // ✅ Kondisi CHECK OUT aktif hanya jika semua segel sudah di-scan
    val allSegelScanned = remember(segelAktif, segelSebelumnya) {
        // all() is true on an empty list, so with no segels at all this condition holds. With 2
        // active items where one has segel_iscan 0, it is false.
        derivedStateOf {
            segelAktif.all { it.segel_iscan == 1 } &&
                    segelSebelumnya.all { it.segel_iscan == 1 }
        }
    }

    // ✅ Kondisi CHECK OUT aktif hanya jika semua syarat terpenuhi
    val allChecksDone = remember(allSegelScanned.value, isAtmPhotoDone, isOcrDone) {
        // The remember keys include the three inputs, so the derived value is rebuilt whenever any
        // of them changes.
        derivedStateOf {
            allSegelScanned.value && isAtmPhotoDone && isOcrDone
        }
    }

    // Timer checkin
    LaunchedEffect(isRunning) {
        // Each tick recomputes the elapsed time from the stored start time instead of adding one.
        // The count therefore stays correct after the screen is recreated. When isRunning changes,
        // the effect restarts with the new key.
        while (isRunning) {
            delay(1000)
            // Rewriting the state each second updates the timer card.
            elapsedSeconds = calculateElapsedSeconds()
        }
    }

    // ✅ Otomatis dapat GPS saat user sudah CheckIn
    LaunchedEffect(isCheckedIn, hasLocationPermission) {
        // Runs whenever check-in or permission changes, but fetches a location only when both are
        // true.
        if (isCheckedIn && hasLocationPermission) {
            // Each fix replaces the previous coordinates.
            LocationHelper.getLocation(context) { lat, lng ->
                Log.e("GPS_CHECKIN", "GPS ON CHECKIN lat=$lat lng=$lng")
                deviceLat = lat
                deviceLng = lng
            }
        }
    }
    // Pulihkan sesi checkin yang masih aktif untuk ATM dan task ini
    LaunchedEffect(Unit) {
        // Restores only when Session is checked in and the saved ATM and task ids equal this
        // screen's. Opening a different ATM leaves the key and OCR flags false.
        if (Session.isCheckedIn) {
            val savedAtmId = Session.activeAtmId
            if (savedAtmId == atm?.id) {
                val savedTaskId = Session.activeTaskId
                if (savedTaskId == task?.id) {
                    isCheckedIn = true
                    isRunning = true
                    // The elapsed time is recomputed from the saved start time, so the display
                    // does not begin at 0.
                    elapsedSeconds = calculateElapsedSeconds()
                    // Both flags come from Session, which prosesKunci and postOcrResult saved
                    // earlier.
                    isKeyVerified = Session.isKeyVerified
                    isOcrDone = Session.isOcrDone
                    if (isKeyVerified) {
                        // The segel lists are reloaded only when the key was already verified;
                        // otherwise the key card is shown again.
                        scope.launch(block = LoadSegelAction(
                            isCrmTask = isCrmTask,
                            api = api,
                            authToken = authToken,
                            task = task,
                            atm = atm,
                            isLoadingSegel = isLoadingSegelState,
                            segelAktif = segelAktifState,
                            segelSebelumnya = segelSebelumnyaState,
                            segelList = segelListState,
                            crmBank = crmBankState,
                            apiError = apiErrorState
                        ))
                    }
                }
            }
        }
    }

    // PREVIEW FOTO SEGEL
    if (showPreviewFoto && previewFotoFile != null && selectedSegelForPhoto != null && fotoMode != null) {
        // Back and outside taps do nothing (empty onDismissRequest). The dialog closes once an
        // Upload has finished, or on Batal, which also deletes the temporary photo file.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(
                    onClick = {
                        val segel = selectedSegelForPhoto
                        val file = previewFotoFile
                        val mode = fotoMode
                        if (segel != null && file != null && mode != null) {
                            // The state properties are delegated and cannot be smart-cast, so the
                            // click copies them into local vals first. This way the upload uses
                            // the segel, file and mode seen at click time even if state changes
                            // during the request.
                            // The flag is reset even after an exception. While it is true,
                            // both dialog buttons are disabled, which blocks a second
                            // upload and any cancel during the first.
                            scope.launch(block = UploadFotoSegelAction(
                                currentSegel = segel,
                                currentFile = file,
                                currentMode = mode,
                                context = context,
                                atm = atm,
                                isCrmTask = isCrmTask,
                                api = api,
                                authToken = authToken,
                                task = task,
                                isUploadingFoto = isUploadingFotoState,
                                apiError = apiErrorState,
                                deviceLat = deviceLatState,
                                deviceLng = deviceLngState,
                                isLoadingSegel = isLoadingSegelState,
                                segelAktif = segelAktifState,
                                segelSebelumnya = segelSebelumnyaState,
                                segelList = segelListState,
                                crmBank = crmBankState,
                                showPreviewFoto = showPreviewFotoState,
                                previewFotoFile = previewFotoFileState,
                                selectedSegelForPhoto = selectedSegelForPhotoState,
                                fotoMode = fotoModeState
                            ))
                        }
                    },
                    enabled = !isUploadingFoto
                ) {
                    // While the upload runs, the label changes and the button stays disabled.
                    Text(if (isUploadingFoto) "Mengunggah..." else "Upload")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showPreviewFoto = false
                        previewFotoFile?.delete()
                        previewFotoFile = null
                        selectedSegelForPhoto = null
                        fotoMode = null
                    },
                    enabled = !isUploadingFoto
                ) {
                    // Batal clears the file, segel and mode along with closing the dialog.
                    Text("Batal")
                }
            },
            title = { Text("Preview Foto Segel") },
            text = {
                AsyncImage(
                    model = previewFotoFile,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(240.dp),
                    contentScale = ContentScale.Crop
                )
            }
        )
    }

    // PREVIEW FOTO ATM
    if (showPreviewAtmFoto && previewAtmFotoFile != null) {
        // The ATM photo preview, with a required note; it stays open until an upload succeeds or
        // the user cancels.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(
                    onClick = {
                        val file = previewAtmFotoFile
                        if (file != null) {
                            // The upload runs in a coroutine, and the success check below reads
                            // apiError only after it returns.
                            scope.launch {
                                // Success or failure messages go into the shared Info and Error
                                // holders, and isAtmPhotoDone is set on success.
                                uploadAtmConditionPhoto(
                                    context = context,
                                    atm = atm,
                                    task = task,
                                    service = api,
                                    token = authToken,
                                    uploadingPhoto = isUploadingAtmFotoState,
                                    errorMessage = apiErrorState,
                                    photoMessage = kasetResultMessageState,
                                    photoDone = isAtmPhotoDoneState,
                                    file = file,
                                    note = atmFotoNote
                                )
                                // The preview closes only on success; on failure it stays open with
                                // the same file, so Upload can be tried again.
                                if (apiError == null) {
                                    // Only after success does the preview close; the local temp
                                    // file is then deleted and the state cleared.
                                    showPreviewAtmFoto = false
                                    file.delete()
                                    previewAtmFotoFile = null
                                }
                            }
                        }
                    },
                    enabled = !isUploadingAtmFoto && atmFotoNote.isNotBlank()
                ) {
                    // The label shows progress while the ATM photo uploads.
                    Text(if (isUploadingAtmFoto) "Mengunggah..." else "Upload")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showPreviewAtmFoto = false
                        previewAtmFotoFile?.delete()
                        previewAtmFotoFile = null
                        atmFotoNote = ""
                    },
                    enabled = !isUploadingAtmFoto
                ) {
                    // Batal also clears the note, so the next photo starts empty.
                    Text("Batal")
                }
            },
            title = { Text("Foto ATM") },
            text = {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Shows the captured file cropped to a 240 dp high preview.
                    AsyncImage(
                        model = previewAtmFotoFile,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(240.dp),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(Modifier.height(12.dp))
                    // The Upload button stays disabled until this note holds non-blank text.
                    OutlinedTextField(
                        value = atmFotoNote,
                        onValueChange = { atmFotoNote = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Catatan") }
                    )
                }
            }
        )
    }

    // The scrolling column has 96 dp of bottom padding, leaving room for the action button
    // anchored at the bottom of this Box.
    Box(
        modifier = Modifier.fillMaxSize()
    ) {

        // CONTENT SCROLL
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .padding(bottom = 96.dp) // ruang tombol
                .verticalScroll(rememberScrollState())
        ) {

            Row(verticalAlignment = Alignment.CenterVertically) {
                // Back is disabled while checked in, so the visit cannot be left without checking
                // out.
                IconButton(
                    onClick = onBack,
                    enabled = !isCheckedIn
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        tint = Color.Black
                    )
                }

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Falls back to "ATM" when atm is null, and the task line falls back to "-".
                    Text(
                        text = atm?.name ?: "ATM",
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp,
                        color = Color.Black
                    )
                    Text(
                        text = task?.code ?: "-",
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        color = Color.Black
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // TIMER
            Card(shape = RoundedCornerShape(16.dp)) {
                // Shows the raw number of seconds, so two minutes five seconds appears as 125.
                Text(
                    text = "$elapsedSeconds",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    fontWeight = FontWeight.Bold,
                    fontSize = 40.sp,
                    textAlign = TextAlign.Center,
                    color = Color.White
                )
            }

            Spacer(Modifier.height(16.dp))

            // INPUT KUNCI
            if (isCheckedIn && !isKeyVerified) {
                // Shown only while checked in and not yet verified.
                Card(shape = RoundedCornerShape(14.dp)) {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text("Masukkan Kombinasi Kunci", fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(12.dp))

                        // Digits go straight into kunciInput, which prosesKunci compares and
                        // clears on a mismatch.
                        SixDigitBoxInput(
                            value = kunciInput,
                            onValueChange = { kunciInput = it }
                        )

                        Spacer(Modifier.height(16.dp))

                        // Verification takes two presses. The first fetches the combination when
                        // none is held, and the next compares the six typed digits against it.
                        Button(
                            onClick = {
                                if (kunciServer == null) {
                                    scope.launch {
                                        // The same kunciServer holder is passed for both targets,
                                        // so the returned combination is stored once.
                                        requestKunci(atm, api, authToken, isRequestingKeyState, apiErrorState, kunciServerState, kunciServerState)
                                    }
                                } else {
                                    // The comparison also launches the segel load on a match.
                                    prosesKunci(
                                        context = context,
                                        scope = scope,
                                        keyInput = kunciInputState,
                                        confirmKey = kunciServerState,
                                        apiError = apiErrorState,
                                        keyVerified = isKeyVerifiedState,
                                        isCrmTask = isCrmTask,
                                        service = api,
                                        authToken = authToken,
                                        task = task,
                                        atm = atm,
                                        isLoadingSegel = isLoadingSegelState,
                                        segelAktif = segelAktifState,
                                        segelSebelumnya = segelSebelumnyaState,
                                        segelList = segelListState,
                                        crmBank = crmBankState
                                    )
                                }
                            },
                            enabled = !isRequestingKey,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // The button is disabled while the combination request is running.
                            Text("Verifikasi")
                        }
                    }
                }
            }

            // The segel lists, kaset, OCR and ATM photo actions appear only after verification.
            if (isKeyVerified) {
                Spacer(Modifier.height(16.dp))

                // Tampilkan loading saat fetch data segel
                if (isLoadingSegel) {
                    // A spinner replaces all lists and action buttons while segels load.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                } else {
                    // SEGEL AKTIF
                    Text(
                        "DAFTAR SEGEL",
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        color = Color.Black,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center
                    )

                    // Active segels scan and photograph in PENGISIAN mode. Each card's callbacks
                    // set the selection before opening the scanner or camera.
                    segelAktif.forEach { item ->
                        SegelCard(
                            segel = item,
                            onScan = {
                                scanningSegelNo = item.segel_no
                                scanMode = ScanMode.PENGISIAN
                                showScanner = true
                            },
                            onFoto = {
                                selectedSegelForPhoto = item
                                fotoMode = ScanMode.PENGISIAN
                                showCameraForFoto = true
                            }
                        )
                    }

                    // SEGEL PENGAMBILAN
                    if (segelSebelumnya.isNotEmpty()) {
                        Spacer(Modifier.height(24.dp))
                        Text(
                            "DAFTAR SEGEL SEBELUMNYA",
                            fontWeight = FontWeight.Bold,
                            fontSize = 14.sp,
                            color = Color.Black,
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center
                        )

                        // Previous segels use PENGAMBILAN mode, so their scans and photos go to
                        // the pengambilan endpoints.
                        segelSebelumnya.forEach { item ->
                            SegelCard(
                                segel = item,
                                onScan = {
                                    scanningSegelNo = item.segel_no
                                    scanMode = ScanMode.PENGAMBILAN
                                    showScanner = true
                                },
                                onFoto = {
                                    selectedSegelForPhoto = item
                                    fotoMode = ScanMode.PENGAMBILAN
                                    showCameraForFoto = true
                                }
                            )
                        }
                    }

                    // Two stacked 24 dp spacers separate the lists from the action buttons.
                    Spacer(Modifier.height(24.dp))

                    Spacer(Modifier.height(24.dp))

                    // ROW 1: Scan Kaset & OCR Kaset sejajar
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The previous code and notes are reset before scanning, so the dialog
                        // never shows stale values.
                        Button(
                            onClick = {
                                scannedKasetCode = null
                                kasetNotes = ""
                                showKasetScanner = true
                            },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary
                            )
                        ) {
                            Text("Scan Kaset")
                        }

                        // The last result is cleared before the camera opens, so the result dialog
                        // closes until a new text arrives.
                        Button(
                            onClick = {
                                ocrResultText = null
                                showOcrCamera = true
                            },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary
                            )
                        ) {
                            Text("OCR Kaset")
                        }
                    }

                    // Gap between the kaset row and the Foto ATM button.
                    Spacer(Modifier.height(12.dp))

                    // ROW 2: Foto ATM — selalu ditampilkan setelah key verified
                    Button(
                        onClick = {
                            atmFotoNote = ""
                            showCameraForAtm = true
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary
                        )
                    ) {
                        // The Foto ATM button clears the note before opening the camera.
                        Text("Foto ATM")
                    }
                }
            }
        }

        // TOMBOL
        Button(
            onClick = {
                if (!isCheckedIn) {
                    // Before check-in, the button only opens a confirmation; the check-in itself
                    // runs from that dialog.
                    showConfirmCheckin = true
                } else {
                    // After check-in, the same button asks to confirm checkout.
                    showConfirmCheckout = true
                }
            },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp)
                .fillMaxWidth()
                .height(48.dp),
            // belum checkin bebas, CHECK OUT butuh semua syarat
            enabled = if (!isCheckedIn) true else allChecksDone.value,
            shape = RoundedCornerShape(999.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFDC2626),
                contentColor = Color.White
            )
        ) {
            // Label follows the same check-in flag that chooses the dialog.
            val buttonText = if (!isCheckedIn) "CHECK IN" else "CHECK OUT"
            Text(buttonText, fontWeight = FontWeight.SemiBold, color = Color.White)
        }
    }

    // CONFIRM CHECKIN
    if (showConfirmCheckin) {
        // The dialog closes before the check-in starts, so a second tap cannot start another
        // check-in.
        AlertDialog(
            onDismissRequest = { showConfirmCheckin = false },
            confirmButton = {
                TextButton(onClick = {
                    showConfirmCheckin = false
                    // checkinAtm takes a GPS fix, posts it and, once the server accepts, sets the
                    // screen flags (isRunning starts the timer loop) and saves the Session.
                    scope.checkinAtm(
                        context = context,
                        hasLocationPermission = hasLocationPermissionState,
                        apiError = apiErrorState,
                        deviceLat = deviceLatState,
                        deviceLng = deviceLngState,
                        task = task,
                        atm = atm,
                        api = api,
                        authToken = authToken,
                        isCheckedIn = isCheckedInState,
                        isRunning = isRunningState,
                        isOcrDone = isOcrDoneState
                    )
                }) { Text("Ya") }
            },
            dismissButton = {
                TextButton(onClick = { showConfirmCheckin = false }) { Text("Tidak") }
            },
            title = { Text("Check In") },
            text = { Text("Yakin ingin check in?") }
        )
    }

    // CONFIRM CHECKOUT
    if (showConfirmCheckout) {
        // The task is built and invoked immediately. It receives every holder it must reset after
        // a successful checkout.
        AlertDialog(
            onDismissRequest = { showConfirmCheckout = false },
            confirmButton = {
                TextButton(onClick = {
                    showConfirmCheckout = false
                    // Takes a GPS fix and checks out; on success the state is reset and onCheckout
                    // is called.
                    AtmSessionLocationTask(
                        context = context,
                        hasLocationPermission = hasLocationPermissionState,
                        apiError = apiErrorState,
                        scope = scope,
                        deviceLat = deviceLatState,
                        deviceLng = deviceLngState,
                        onCheckout = onCheckout,
                        api = api,
                        authToken = authToken,
                        atm = atm,
                        task = task,
                        isRunning = isRunningState,
                        elapsedSeconds = elapsedSecondsState,
                        isCheckedIn = isCheckedInState,
                        isOcrDone = isOcrDoneState,
                        isKeyVerified = isKeyVerifiedState,
                        isAtmPhotoDone = isAtmPhotoDoneState,
                        kunciInput = kunciInputState,
                        kunciServer = kunciServerState,
                        segelAktif = segelAktifState,
                        segelSebelumnya = segelSebelumnyaState,
                        segelList = segelListState
                    )()
                }) { Text("Ya") }
            },
            dismissButton = {
                TextButton(onClick = { showConfirmCheckout = false }) { Text("Tidak") }
            },
            title = { Text("Check Out") },
            text = { Text("Yakin ingin check out?") }
        )
    }

    // API ERROR
    apiError?.let { message ->
        AlertDialog(
            onDismissRequest = { apiError = null },
            confirmButton = {
                TextButton(onClick = { apiError = null }) { Text("OK") }
            },
            title = { Text("Error") },
            text = { Text(message) }
        )
    }

    // SCAN ERROR
    scanError?.let { message ->
        AlertDialog(
            onDismissRequest = { scanError = null },
            confirmButton = {
                TextButton(onClick = { scanError = null }) { Text("OK") }
            },
            title = { Text("Scan Gagal") },
            text = { Text(message) }
        )
    }

    // SCANNER SEGEL
    if (showScanner && scanningSegelNo != null && scanMode != null) {
        // Copies taken at composition time; the callback posts these even if the selection changes
        // before the scan finishes.
        val segelNo = scanningSegelNo
        val mode = scanMode
        // The callbacks are: a scanned code, a cancel, and a switch to manual entry.
        BarcodeScanScreen(
            { code ->
                // The scanned code is checked against the segel number and posted with the mode.
                // After a successful scan, the lists are reloaded from the server
                // instead of edited locally, so segel_iscan comes from the server.
                // allSegelScanned depends on that flag.
                // The selection is cleared only when the scan succeeds. On failure it
                // stays set, and the error dialog appears instead.
                onScannedValue(
                    segelNo = segelNo,
                    mode = mode,
                    scope = scope,
                    showScanner = showScannerState,
                    atm = atm,
                    isCrmTask = isCrmTask,
                    api = api,
                    authToken = authToken,
                    scanError = scanErrorState,
                    deviceLat = deviceLatState,
                    deviceLng = deviceLngState,
                    task = task,
                    isLoadingSegel = isLoadingSegelState,
                    segelAktif = segelAktifState,
                    segelSebelumnya = segelSebelumnyaState,
                    segelList = segelListState,
                    crmBank = crmBankState,
                    apiError = apiErrorState,
                    scanningSegelNo = scanningSegelNoState,
                    scanMode = scanModeState,
                    scannedValue = code
                )
            },
            { showScanner = false },
            {
                // The scanner closes, the previous typed value is cleared and the manual dialog
                // opens. The segel selection stays set, which the manual dialog needs in order to
                // appear.
                showScanner = false
                manualScanValue = ""
                showManualScanDialog = true
            }
        )
    }

    // INPUT MANUAL BARCODE SEGEL
    if (showManualScanDialog && scanningSegelNo != null && scanMode != null) {
        // Shown only while a segel and mode are still selected. A successful scan clears them and
        // closes the dialog.
        AlertDialog(
            onDismissRequest = { showManualScanDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showManualScanDialog = false
                        // This is the same request as the camera scan, but the typed value
                        // is sent as the code. scanningSegelNo and scanMode are read when
                        // the coroutine runs.
                        // On success the lists are refreshed from the server in the same
                        // way as the camera scan path.
                        scope.launch {
                            // The task reads the holders when it runs, including the typed value.
                            AtmSessionManualScanTask(
                                scanningSegelNo = scanningSegelNoState,
                                manualScanValue = manualScanValueState,
                                scanMode = scanModeState,
                                atm = atm,
                                isCrmTask = isCrmTask,
                                api = api,
                                authToken = authToken,
                                scanError = scanErrorState,
                                deviceLat = deviceLatState,
                                deviceLng = deviceLngState,
                                task = task,
                                isLoadingSegel = isLoadingSegelState,
                                segelAktif = segelAktifState,
                                segelSebelumnya = segelSebelumnyaState,
                                segelList = segelListState,
                                crmBank = crmBankState,
                                apiError = apiErrorState
                            )()
                        }
                    },
                    enabled = manualScanValue.isNotBlank()
                ) {
                    // Kirim stays disabled until the field holds non-blank text.
                    Text("Kirim")
                }
            },
            dismissButton = {
                TextButton(onClick = { showManualScanDialog = false }) { Text("Batal") }
            },
            title = { Text("Input Manual") },
            text = {
                Column {
                    // Prompt for typing the seal code by hand.
                    Text("Masukkan kode barcode segel:")
                    Spacer(Modifier.height(8.dp))
                    // The placeholder shows the expected segel number. The typed value must match
                    // it exactly for the scan to be accepted.
                    OutlinedTextField(
                        value = manualScanValue,
                        onValueChange = { manualScanValue = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(scanningSegelNo ?: "") },
                        singleLine = true
                    )
                }
            }
        )
    }

    // SCANNER KASET
    if (showKasetScanner) {
        // The kaset scanner's callbacks are: a result, a cancel, and manual entry.
        BarcodeScanScreen(
            { result ->
                showKasetScanner = false
                // Stores the code and opens the dialog, which needs a non-null code.
                scannedKasetCode = result
                showKasetDialog = true
            },
            { showKasetScanner = false },
            {
                // Clears the code and notes and sets the dialog flag.
                showKasetScanner = false
                scannedKasetCode = null
                kasetNotes = ""
                showKasetDialog = true
            }
        )
    }

    // DIALOG KASET
    if (showKasetDialog && scannedKasetCode != null) {
        // The kaset dialog, shown only with a scanned code.
        AlertDialog(
            onDismissRequest = {
                if (!isProcessingKaset) {
                    // Dismissal is ignored while the request is in flight.
                    showKasetDialog = false
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        // The kaset request sends only the code and notes, with no task or
                        // atm id.
                        // The user id goes with them; success closes this dialog and shows the
                        // server's message.
                        scope.launch(block = PostIdentifikasiKasetAction(
                            api = api,
                            authToken = authToken,
                            scannedKasetCode = scannedKasetCodeState,
                            isProcessingKaset = isProcessingKasetState,
                            kasetNotes = kasetNotesState,
                            apiError = apiErrorState,
                            kasetResultMessage = kasetResultMessageState,
                            showKasetDialog = showKasetDialogState
                        ))
                    },
                    enabled = !isProcessingKaset && kasetNotes.isNotBlank()
                ) {
                    // Kirim needs non-blank notes and no request in flight.
                    Text(if (isProcessingKaset) "Memproses..." else "Kirim")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showKasetDialog = false },
                    enabled = !isProcessingKaset
                ) {
                    // Batal is disabled during processing, like outside taps.
                    Text("Batal")
                }
            },
            title = { Text("Scan Kaset") },
            text = {
                Column {
                    Text("Kode Kaset:", fontWeight = FontWeight.Bold)
                    // The enclosing if requires scannedKasetCode to be non-null whenever this text
                    // is composed.
                    Text(scannedKasetCode!!)
                    Spacer(Modifier.height(12.dp))
                    OutlinedTextField(
                        value = kasetNotes,
                        onValueChange = { kasetNotes = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Catatan") }
                    )
                }
            }
        )
    }

    // KASET RESULT MESSAGE
    kasetResultMessage?.let { message ->
        AlertDialog(
            onDismissRequest = { kasetResultMessage = null },
            confirmButton = {
                TextButton(onClick = { kasetResultMessage = null }) { Text("OK") }
            },
            title = { Text("Info") },
            text = { Text(message) }
        )
    }

    // KAMERA OCR
    if (showOcrCamera) {
        // The OCR camera's callbacks are: a recognized text and a cancel.
        OcrCameraScreen(
            { text ->
                showOcrCamera = false
                // A non-null text opens the Hasil OCR dialog.
                ocrResultText = text
            },
            { showOcrCamera = false }
        )
    }

    // HASIL OCR
    ocrResultText?.let { text ->
        AlertDialog(
            onDismissRequest = { ocrResultText = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        // text is the OCR result captured when the dialog was composed.
                        // Only this success path sets isOcrDone in this screen. On a
                        // restored session it comes from Session instead.
                        // The result dialog closes once the post returns.
                        scope.launch(block = PostOcrResultAction(
                            input = text,
                            api = api,
                            authToken = authToken,
                            atm = atm,
                            task = task,
                            context = context,
                            isProcessingOcr = isProcessingOcrState,
                            apiError = apiErrorState,
                            kasetResultMessage = kasetResultMessageState,
                            isOcrDone = isOcrDoneState,
                            ocrResultText = ocrResultTextState
                        ))
                    },
                    enabled = !isProcessingOcr
                ) {
                    // Shows progress while the OCR post runs and blocks a second submit.
                    Text(if (isProcessingOcr) "Memproses..." else "Kirim")
                }
            },
            title = { Text("Hasil OCR") },
            text = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 120.dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    // Long OCR text scrolls inside a box at least 120 dp tall.
                    Text(text)
                }
            }
        )
    }

    // KAMERA FOTO SEGEL
    if (showCameraForFoto && selectedSegelForPhoto != null) {
        // The camera for segel photos, shown only while a segel is selected.
        CameraCaptureScreen(
            { file ->
                showCameraForFoto = false
                // The captured file feeds the preview dialog, which also needs the segel and mode
                // that were set when the photo button was tapped.
                previewFotoFile = file
                showPreviewFoto = true
            },
            {
                showCameraForFoto = false
                // Cancelling clears the selected segel, which removes the camera condition.
                selectedSegelForPhoto = null
            }
        )
    }

    // KAMERA FOTO ATM
    if (showCameraForAtm) {
        // Camera for the ATM condition photo.
        CameraCaptureScreen(
            { file ->
                showCameraForAtm = false
                // The file opens the ATM preview with its required note.
                previewAtmFotoFile = file
                showPreviewAtmFoto = true
            },
            { showCameraForAtm = false }
        )
    }
}

/**
 * Each of these one-line helpers returns or assigns the value of the holder it is given and does
 * nothing else. getLat, getLng and uploadAtmConditionPhoto go through readLat103, readLng106,
 * writeFlag125 and writeFlag137.
 */
private fun readFlag1(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag2(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag4(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag5(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readCount7(state: MutableIntState): Int = state.intValue
private fun readFlag10(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag11(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag13(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag14(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readText16(state: MutableState<String>): String = state.value
private fun readText19(state: MutableState<String>): String = state.value
private fun readFlag22(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag23(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag25(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag26(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readSegels28(state: MutableState<List<SegelItem>>): List<SegelItem> = state.value
private fun readSegels31(state: MutableState<List<SegelItem>>): List<SegelItem> = state.value
private fun readSegels34(state: MutableState<List<SegelItem>>): List<SegelItem> = state.value
private fun readFlag37(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag38(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readText40(state: MutableState<String>): String = state.value
internal fun readMode43(state: MutableState<ScanMode>): ScanMode = state.value
private fun readText46(state: MutableState<String>): String = state.value
private fun readFlag49(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag50(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag52(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag53(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readText55(state: MutableState<String>): String = state.value
private fun readText58(state: MutableState<String>): String = state.value
private fun readFlag61(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag62(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readFlag64(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag65(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readText67(state: MutableState<String>): String = state.value
private fun readFlag70(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag71(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readText73(state: MutableState<String>): String = state.value
internal fun readFlag76(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag77(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readSegel79(state: MutableState<SegelItem?>): SegelItem? = state.value
private fun readFlag82(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag83(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readFlag85(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag86(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readFile88(state: MutableState<File?>): File? = state.value
private fun readFlag91(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag92(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readMode94(state: MutableState<ScanMode>): ScanMode = state.value
private fun readText97(state: MutableState<String>): String = state.value
private fun readText100(state: MutableState<String>): String = state.value
private fun readLat103(state: MutableState<Double?>): Double? = state.value
private fun readLng106(state: MutableState<Double?>): Double? = state.value
internal fun readFlag109(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag110(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag112(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag113(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readFile115(state: MutableState<File?>): File? = state.value
private fun readFlag118(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag119(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readText121(state: MutableState<String>): String = state.value
internal fun readFlag124(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag125(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag127(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag128(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag130(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag131(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readText133(state: MutableState<String>): String = state.value
private fun readFlag136(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag137(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Setters used by postOcrResult and uploadFotoSegel; each assigns the given value to its holder.
 */
private fun setLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setOcrDone(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setError(state: MutableState<String?>, value: String?) { state.value = value }
private fun setErrorMessage(state: MutableState<String?>, value: String?) { state.value = value }
private fun setSuccessMessage(state: MutableState<String?>, value: String?) { state.value = value }
private fun setPhotoMessage(state: MutableState<String?>, value: String?) { state.value = value }

/**
 * Converts the latitude to text, or "0.0" when no fix is held. A value of -6.2 is sent as "-6.2".
 */
private fun getLat(state: MutableState<Double?>): String = readLat103(state)?.toString() ?: "0.0"
/**
 * Same conversion for the longitude, with the same "0.0" fallback.
 */
private fun getLng(state: MutableState<Double?>): String = readLng106(state)?.toString() ?: "0.0"
/**
 * Builds a new formatter on each call, formatting the current time as year-month-day with 24-hour
 * hour:minute:second in the device's default time zone.
 */
private fun nowText(): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("id", "ID")).format(Date())

// Compresses the photo, uploads it as the ATM condition photo and marks the step done in the session.
internal suspend fun uploadAtmConditionPhoto(
    context: Context,
    atm: CustodyAtm?,
    task: CustodyTask?,
    service: SoaApiService,
    token: String,
    uploadingPhoto: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    photoMessage: MutableState<String?>,
    photoDone: MutableState<Boolean>,
    file: File,
    note: String,
) {
    // The flag is raised before the try, so the finally clears it even when compression fails.
    writeFlag125(uploadingPhoto, true)
    try {
        // The photo is shrunk and re-encoded through compressImage50Percent, or the original file
        // is returned when it cannot be decoded.
        val compactFile = compressImage50Percent(context, file)
        if (!compactFile.exists() || compactFile.length() <= 0L)
            // error() throws an IllegalStateException. The catch below turns its message into the
            // error dialog text.
            error("File foto tidak valid setelah kompres")
        val requestFile = compactFile.asRequestBody("image/jpeg".toMediaType())
        val body = MultipartBody.Part.createFormData("file", compactFile.name, requestFile)
        // Sent with the user id from Session, the ATM id, the task's stNo or code, and the typed
        // note as text parts.
        val response = service.uploadAtmCondition(
            authHeader = "Bearer $token",
            file     = body,
            userId   = Session.userId.toPart(),
            atm      = atm?.id.orEmpty().toPart(),
            stno     = (task?.stNo ?: task?.code).orEmpty().toPart(),
            note     = note.toPart(),
        )
        // On success the message goes to photoMessage, which the screen shows as Info. Session is
        // saved before the screen flag is set, so the photo step survives a restart.
        if (response.status) {
            setPhotoMessage(photoMessage, response.message ?: "Foto kondisi ATM berhasil dikirim")
            Session.isAtmPhotoDone = true
            Session.save(context)
            writeFlag137(photoDone, true)
        } else {
            // A failed status stores the error, and the screen keeps the preview open.
            setErrorMessage(errorMessage, response.message ?: "Upload foto kondisi ATM gagal")
        }
    } catch (e: Exception) {
        // Any thrown exception becomes the error message, and "Unknown error" is used when the
        // message is null.
        setErrorMessage(errorMessage, e.message ?: "Unknown error")
    } finally {
        // Re-enables the Upload and Batal buttons after every outcome.
        writeFlag125(uploadingPhoto, false)
    }
}
