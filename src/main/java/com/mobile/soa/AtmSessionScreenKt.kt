package com.mobile.soa

import android.Manifest
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.mobile.soa.data.api.SoaApiClient
import com.mobile.soa.data.api.dto.SegelItem
import com.mobile.soa.session.Session
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Every plain form field in the multipart requests goes through this helper as text/plain.
 */
fun String.toPart(): RequestBody = this.toRequestBody("text/plain".toMediaType())

@Composable
fun AtmSessionScreen(
    task: CustodyTask?, atm: CustodyAtm?, authToken: String, onBack: () -> Unit, onCheckout: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val api = SoaApiClient.api

    // Both flags are seeded from Session when the screen is entered. isRunning alone keys the
    // timer loop below.
    var isCheckedIn by remember { mutableStateOf(Session.isCheckedIn()) }
    var isRunning by remember { mutableStateOf(Session.isCheckedIn()) }
    // The timer loop reassigns this from calculateElapsedSeconds() every tick instead of adding
    // one. A late or skipped tick therefore does not add drift.
    var elapsedSeconds by remember { mutableIntStateOf(calculateElapsedSeconds()) }
    var showConfirmCheckin by remember { mutableStateOf(false) }
    var showConfirmCheckout by remember { mutableStateOf(false) }

    // State untuk kunci
    var kunciServer by remember { mutableStateOf<String?>(null) }
    var kunciInput by remember { mutableStateOf("") }
    var isRequestingKey by remember { mutableStateOf(false) }
    var isKeyVerified by remember { mutableStateOf(false) }
    var segelList by remember { mutableStateOf<List<SegelItem>>(emptyList()) }
    var segelAktif by remember { mutableStateOf<List<SegelItem>>(emptyList()) }
    var segelSebelumnya by remember { mutableStateOf<List<SegelItem>>(emptyList()) }
    var isLoadingSegel by remember { mutableStateOf(false) }

    // State untuk scan barcode
    var scanningSegelNo by remember { mutableStateOf<String?>(null) }
    var scanMode by remember { mutableStateOf<ScanMode?>(null) }
    var scanError by remember { mutableStateOf<String?>(null) }
    var showScanner by remember { mutableStateOf(false) }

    // State untuk scan kaset
    var showKasetScanner by remember { mutableStateOf(false) }
    var scannedKasetCode by remember { mutableStateOf<String?>(null) }
    var kasetNotes by remember { mutableStateOf("") }
    var showKasetDialog by remember { mutableStateOf(false) }
    var isProcessingKaset by remember { mutableStateOf(false) }
    var kasetResultMessage by remember { mutableStateOf<String?>(null) }

    // State untuk OCR
    var showOcrCamera by remember { mutableStateOf(false) }
    var ocrResultText by remember { mutableStateOf<String?>(null) }
    var isProcessingOcr by remember { mutableStateOf(false) }

    // State untuk foto segel
    var selectedSegelForPhoto by remember { mutableStateOf<SegelItem?>(null) }
    var showCameraForFoto by remember { mutableStateOf(false) }
    var isUploadingFoto by remember { mutableStateOf(false) }

    // ✅ State untuk preview foto
    var previewFotoFile by remember { mutableStateOf<File?>(null) }
    var showPreviewFoto by remember { mutableStateOf(false) }

    var fotoMode by remember { mutableStateOf<ScanMode?>(null) }
    var apiError by remember { mutableStateOf<String?>(null) }
    var crmBank by remember { mutableStateOf("") }
    var deviceLat by remember { mutableStateOf<Double?>(null) }
    var deviceLng by remember { mutableStateOf<Double?>(null) }
    var hasLocationPermission by remember { mutableStateOf(false) }
    var showCameraForAtm by remember { mutableStateOf(false) }
    var previewAtmFotoFile by remember { mutableStateOf<File?>(null) }
    var showPreviewAtmFoto by remember { mutableStateOf(false) }
    var atmFotoNote by remember { mutableStateOf("") }
    var isUploadingAtmFoto by remember { mutableStateOf(false) }
    var isOcrDone by remember { mutableStateOf(false) }
    var showManualScanDialog by remember { mutableStateOf(false) }
    var manualScanValue by remember { mutableStateOf("") }

    // Status foto ATM, salah satu syarat CHECK OUT
    var isAtmPhotoDone by remember { mutableStateOf(Session.isAtmPhotoDone()) }
    val isCrmTask = task?.isCrm() == true
    // ✅ Permission launcher lokasi
    val locationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val granted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
                permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true

        // Either fine or coarse location is enough. Setting this flag also restarts the check-in
        // GPS effect, so a checked-in user can get two location callbacks that both write
        // deviceLat and deviceLng.
        hasLocationPermission = granted

        Log.e("GPS_PERMISSION", "granted=$granted")

        if (granted) {
            // ✅ dispatch ulang SETELAH permission dapat
            LocationHelper.getLocation(context) { lat, lng ->
                Log.e("GPS_PERMISSION", "GPS AFTER PERMISSION lat=$lat lng=$lng")
                deviceLat = lat
                deviceLng = lng
            }
        }
    }

    // ✅ Minta permission saat pertama kali masuk screen
    LaunchedEffect(Unit) {
        // This runs once each time the screen enters composition. If the permission is already
        // granted, Android returns the result without a dialog and the callback still runs.
        locationPermissionLauncher.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
    }

    // ✅ Kondisi CHECK OUT aktif hanya jika semua segel sudah di-scan
    val allSegelScanned = remember(segelAktif, segelSebelumnya) {
        // The lists are always replaced as whole new lists, never mutated in place, so keying
        // remember on them rebuilds this derived state. all() on an empty list returns true, so an
        // empty or not-yet-loaded list counts as fully scanned.
        derivedStateOf {
            segelAktif.all { it.segel_iscan == 1 } &&
                    segelSebelumnya.all { it.segel_iscan == 1 }
        }
    }

    // ✅ Kondisi CHECK OUT aktif hanya jika semua syarat terpenuhi
    val allChecksDone = remember(allSegelScanned.value, isAtmPhotoDone, isOcrDone) {
        // CHECK OUT needs every segel scanned, the ATM photo uploaded and the OCR submitted. For
        // example, with two of two segel scanned and the photo done but no OCR, the result is
        // false.
        derivedStateOf {
            allSegelScanned.value && isAtmPhotoDone && isOcrDone
        }
    }

    // Timer checkin
    LaunchedEffect(isRunning) {
        // The loop stops when isRunning turns false. It is also cancelled when the key changes or
        // the screen leaves composition.
        while (isRunning) {
            delay(1000)
            elapsedSeconds = calculateElapsedSeconds()
        }
    }

    // ✅ Otomatis dapat GPS saat user sudah CheckIn
    LaunchedEffect(isCheckedIn, hasLocationPermission) {
        // This needs both a check-in and a permission, and it runs again whenever either one
        // changes.
        if (isCheckedIn && hasLocationPermission) {
            LocationHelper.getLocation(context) { lat, lng ->
                Log.e("GPS_CHECKIN", "GPS ON CHECKIN lat=$lat lng=$lng")
                deviceLat = lat
                deviceLng = lng
            }
        }
    }
    // Pulihkan sesi checkin yang masih aktif untuk ATM dan task ini
    LaunchedEffect(Unit) {
        // A checked-in session is restored only when both the saved ATM id and task id match this
        // screen's atm and task. If either differs, none of the restore steps below run.
        if (Session.isCheckedIn()) {
            val savedAtmId = Session.getActiveAtmId()
            if (savedAtmId == atm?.id) {
                val savedTaskId = Session.getActiveTaskId()
                if (savedTaskId == task?.id) {
                    isCheckedIn = true
                    isRunning = true
                    elapsedSeconds = calculateElapsedSeconds()
                    isKeyVerified = Session.isKeyVerified()
                    isOcrDone = Session.isOcrDone()
                    // Segel data is fetched only if the key was already verified before the
                    // restart. Otherwise the key card is shown and the lists stay empty.
                    if (isKeyVerified) {
                        scope.launch {
                            val savedTaskId2 = Session.getActiveTaskId()
                            val savedAtmId2 = Session.getActiveAtmId()
                            try {
                                val klaimResp =
                                    api.klaimAtm("Bearer $authToken", savedTaskId2, savedAtmId2)
                                if (klaimResp.isSuccessful && klaimResp.body()?.isSuccess() == true) {
                                    val segelBody = klaimResp.body()!!
                                    segelAktif = segelBody.data?.aktif ?: emptyList()
                                    segelSebelumnya = segelBody.data?.pengambilan ?: emptyList()
                                    // segelList is always rebuilt in the same step as the two
                                    // lists it combines.
                                    segelList = (segelAktif + segelSebelumnya)
                                }
                            } catch (_: Exception) {
                            }
                        }
                    }
                }
            }
        }
    }

    // PREVIEW FOTO SEGEL
    if (showPreviewFoto && previewFotoFile != null && selectedSegelForPhoto != null && fotoMode != null) {
        // Back and outside taps do nothing (empty onDismissRequest). The dialog closes only after
        // a successful Upload or on Batal, and both paths delete the temporary photo file.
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
                            scope.launch {
                                isUploadingFoto = true
                                try {
                                    val fotoPart = MultipartBody.Part.createFormData(
                                        "foto",
                                        file.name,
                                        file.asRequestBody("image/jpeg".toMediaType())
                                    )
                                    val resp = api.uploadFotoSegel(
                                        "Bearer $authToken",
                                        Session.getActiveTaskId().toString().toPart(),
                                        Session.getActiveAtmId().toString().toPart(),
                                        segel.segel_no.toString().toPart(),
                                        mode.name.toPart(),
                                        fotoPart
                                    )
                                    // The file and selection are cleared only on success. On
                                    // failure the dialog stays open with the same file, so Upload
                                    // can be tried again.
                                    if (resp.isSuccessful && resp.body()?.isSuccess() == true) {
                                        showPreviewFoto = false
                                        file.delete()
                                        previewFotoFile = null
                                        selectedSegelForPhoto = null
                                        fotoMode = null
                                    } else {
                                        apiError = resp.body()?.msg ?: "Gagal upload foto"
                                    }
                                } catch (e: Exception) {
                                    apiError = e.message ?: "Koneksi bermasalah"
                                } finally {
                                    // The flag is reset even after an exception. While it is true,
                                    // both dialog buttons are disabled, which blocks a second
                                    // upload and any cancel during the first.
                                    isUploadingFoto = false
                                }
                            }
                        }
                    },
                    enabled = !isUploadingFoto
                ) {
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
        // This follows the same pattern as the segel preview. The Upload button stays disabled
        // until a non-blank note is typed, because the note is sent as a form field.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(
                    onClick = {
                        val file = previewAtmFotoFile
                        if (file != null) {
                            scope.launch {
                                isUploadingAtmFoto = true
                                try {
                                    val fotoPart = MultipartBody.Part.createFormData(
                                        "foto",
                                        file.name,
                                        file.asRequestBody("image/jpeg".toMediaType())
                                    )
                                    val resp = api.uploadFotoAtm(
                                        "Bearer $authToken",
                                        Session.getActiveTaskId().toString().toPart(),
                                        Session.getActiveAtmId().toString().toPart(),
                                        atmFotoNote.toPart(),
                                        fotoPart
                                    )
                                    // Success sets only the in-memory isAtmPhotoDone, which feeds
                                    // allChecksDone.
                                    if (resp.isSuccessful && resp.body()?.isSuccess() == true) {
                                        isAtmPhotoDone = true
                                        // The success text reuses kasetResultMessage so the shared
                                        // Info dialog shows it.
                                        kasetResultMessage = resp.body()?.msg ?: "Foto ATM berhasil diupload"
                                        showPreviewAtmFoto = false
                                        file.delete()
                                        previewAtmFotoFile = null
                                    } else {
                                        apiError = resp.body()?.msg ?: "Gagal upload foto ATM"
                                    }
                                } catch (e: Exception) {
                                    apiError = e.message ?: "Koneksi bermasalah"
                                } finally {
                                    isUploadingAtmFoto = false
                                }
                            }
                        }
                    },
                    enabled = !isUploadingAtmFoto && atmFotoNote.isNotBlank()
                ) {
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
                    Text("Batal")
                }
            },
            title = { Text("Foto ATM") },
            text = {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    AsyncImage(
                        model = previewAtmFotoFile,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(240.dp),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(Modifier.height(12.dp))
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

    // The content column reserves 96dp at the bottom so the button pinned to BottomCenter does not
    // cover the last items.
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
                // Going back with this icon is blocked for as long as isCheckedIn is true.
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
                // This shows the raw second count, unformatted. For example, 125 seconds shows as
                // 125, not 2:05.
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
                // The key card is visible only between check-in and key verification.
                Card(shape = RoundedCornerShape(14.dp)) {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text("Masukkan Kombinasi Kunci", fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(12.dp))

                        SixDigitBoxInput(
                            value = kunciInput,
                            onValueChange = { kunciInput = it }
                        )

                        Spacer(Modifier.height(16.dp))

                        Button(
                            onClick = {
                                if (kunciServer == null) {
                                    // kunciServer starts as null every time the screen is entered,
                                    // so the first press after entering always requests a new key.
                                    // Later presses go to prosesKunci().
                                    scope.launch {
                                        isRequestingKey = true

                                        val taskId = Session.getActiveTaskId()
                                        // The flag is reset by hand before returning here. This
                                        // block has no finally, so without this line the button
                                        // would stay disabled.
                                        if (taskId == null) {
                                            // tampilkan error modal dan langsung keluar
                                            apiError = "activeTaskId tidak ditemukan. Ulang login / klaim dulu."
                                            isRequestingKey = false
                                            return@launch
                                        }
                                        // Only the task id is checked. A null atm id is sent as
                                        // the text "null".
                                        val atmId = Session.getActiveAtmId()
                                        try {
                                            val response = api.requestKey(
                                                authorization = "Bearer $authToken",
                                                taskId = MultipartBody.Part.createFormData(
                                                    "task_id",
                                                    taskId.toString()
                                                ),
                                                atmId = MultipartBody.Part.createFormData(
                                                    "atm_id",
                                                    atmId.toString()
                                                )
                                            )

                                            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                                                val body = response.body()!!
                                                // The key is persisted with the task and atm ids
                                                // from the response body, not the ids read from
                                                // Session above.
                                                kunciServer = body.key
                                                // persist biar tidak hilang saat restart
                                                Session.saveRequestedKey(
                                                    kunciServer,
                                                    body.taskId,
                                                    body.atmId
                                                )
                                                // The input is cleared so the combination is typed
                                                // fresh against the key that was just issued.
                                                kunciInput = ""

                                            } else {
                                                apiError =
                                                    response.body()?.msg ?: "Gagal request key"
                                            }

                                        } catch (e: Exception) {
                                            apiError = e.message ?: "Koneksi bermasalah"
                                        }

                                        // This is reached after success and after a caught
                                        // exception, which re-enables the Verifikasi button.
                                        isRequestingKey = false

                                    }
                                } else {
                                    prosesKunci()
                                }
                            },
                            enabled = !isRequestingKey,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text("Verifikasi")
                        }
                    }
                }
            }

            // The segel list and the kaset, OCR and ATM photo actions appear only after the key is
            // verified.
            if (isKeyVerified) {
                Spacer(Modifier.height(16.dp))

                // Tampilkan loading saat fetch data segel
                if (isLoadingSegel) {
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

                    // Active segel are scanned and photographed with mode PENGISIAN. The mode name
                    // is sent to the server as a form field.
                    segelAktif.forEach { item ->
                        SegelCard(
                            item = item,
                            onScan = {
                                scanningSegelNo = item.segel_no
                                scanMode = ScanMode.PENGISIAN
                                showScanner = true
                            },
                            onPhoto = {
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

                        // Segel from the previous visit use mode PENGAMBILAN instead.
                        segelSebelumnya.forEach { item ->
                            SegelCard(
                                item = item,
                                onScan = {
                                    scanningSegelNo = item.segel_no
                                    scanMode = ScanMode.PENGAMBILAN
                                    showScanner = true
                                },
                                onPhoto = {
                                    selectedSegelForPhoto = item
                                    fotoMode = ScanMode.PENGAMBILAN
                                    showCameraForFoto = true
                                }
                            )
                        }
                    }

                    Spacer(Modifier.height(24.dp))

                    Spacer(Modifier.height(24.dp))

                    // ROW 1: Scan Kaset & OCR Kaset sejajar
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The previous code and notes are cleared before a new kaset scan.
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

                        // Clearing the old text keeps an earlier OCR result dialog from
                        // reappearing.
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
                        Text("Foto ATM")
                    }
                }
            }
        }

        // TOMBOL
        Button(
            onClick = {
                if (!isCheckedIn) {
                    // Before check-in this button is always enabled. After check-in it is enabled
                    // only while allChecksDone holds.
                    showConfirmCheckin = true
                } else {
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
            val buttonText = if (!isCheckedIn) "CHECK IN" else "CHECK OUT"
            Text(buttonText, fontWeight = FontWeight.SemiBold, color = Color.White)
        }
    }

    // CONFIRM CHECKIN
    if (showConfirmCheckin) {
        AlertDialog(
            onDismissRequest = { showConfirmCheckin = false },
            confirmButton = {
                TextButton(onClick = {
                    showConfirmCheckin = false
                    scope.launch {
                        // Check-in changes only screen state here. Starting isRunning launches the
                        // timer loop, and nothing is written to Session in this block.
                        isCheckedIn = true
                        isRunning = true
                    }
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
        AlertDialog(
            onDismissRequest = { showConfirmCheckout = false },
            confirmButton = {
                TextButton(onClick = {
                    showConfirmCheckout = false
                    scope.launch {
                        // The screen leaves its own state unchanged on check-out and passes
                        // control to onCheckout.
                        onCheckout()
                    }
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
        // Local copies of the selection are made for the scan callback. The if has already tested
        // scanMode, so mode is non-null when captured.
        val segelNo = scanningSegelNo
        val mode = scanMode
        BarcodeScanScreen(
            { code ->
                showScanner = false
                scope.launch {
                    try {
                        // The scanned code is sent together with the segel number and mode. A null
                        // task or atm id from Session becomes the literal text "null" through
                        // toString().
                        val resp = api.scanSegel(
                            "Bearer $authToken",
                            Session.getActiveTaskId().toString().toPart(),
                            Session.getActiveAtmId().toString().toPart(),
                            segelNo.toString().toPart(),
                            code.toPart(),
                            mode!!.name.toPart()
                        )
                        if (resp.isSuccessful && resp.body()?.isSuccess() == true) {
                            // After a successful scan, the lists are reloaded from the server
                            // instead of edited locally, so segel_iscan comes from the server.
                            // allSegelScanned depends on that flag.
                            val klaimResp = api.klaimAtm(
                                "Bearer $authToken",
                                Session.getActiveTaskId(),
                                Session.getActiveAtmId()
                            )
                            if (klaimResp.isSuccessful && klaimResp.body()?.isSuccess() == true) {
                                val b = klaimResp.body()!!
                                segelAktif = b.data?.aktif ?: emptyList()
                                segelSebelumnya = b.data?.pengambilan ?: emptyList()
                                segelList = segelAktif + segelSebelumnya
                            }
                            // The selection is cleared only when the scan succeeds. On failure it
                            // stays set, and the error dialog appears instead.
                            scanningSegelNo = null
                            scanMode = null
                        } else {
                            scanError = resp.body()?.msg ?: "Gagal scan segel"
                        }
                    } catch (e: Exception) {
                        scanError = e.message ?: "Koneksi bermasalah"
                    }
                }
            },
            { showScanner = false },
            {
                // Switching to manual entry keeps scanningSegelNo and scanMode set, because the
                // manual dialog is shown only while both are non-null.
                showScanner = false
                manualScanValue = ""
                showManualScanDialog = true
            }
        )
    }

    // INPUT MANUAL BARCODE SEGEL
    if (showManualScanDialog && scanningSegelNo != null && scanMode != null) {
        AlertDialog(
            onDismissRequest = { showManualScanDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showManualScanDialog = false
                        scope.launch {
                            try {
                                // This is the same request as the camera scan, but the typed value
                                // is sent as the code. scanningSegelNo and scanMode are read when
                                // the coroutine runs.
                                val resp = api.scanSegel(
                                    "Bearer $authToken",
                                    Session.getActiveTaskId().toString().toPart(),
                                    Session.getActiveAtmId().toString().toPart(),
                                    scanningSegelNo.toString().toPart(),
                                    manualScanValue.toPart(),
                                    scanMode!!.name.toPart()
                                )
                                // On success the lists are refreshed from the server in the same
                                // way as the camera scan path.
                                if (resp.isSuccessful && resp.body()?.isSuccess() == true) {
                                    val klaimResp = api.klaimAtm(
                                        "Bearer $authToken",
                                        Session.getActiveTaskId(),
                                        Session.getActiveAtmId()
                                    )
                                    if (klaimResp.isSuccessful && klaimResp.body()?.isSuccess() == true) {
                                        val b = klaimResp.body()!!
                                        segelAktif = b.data?.aktif ?: emptyList()
                                        segelSebelumnya = b.data?.pengambilan ?: emptyList()
                                        segelList = segelAktif + segelSebelumnya
                                    }
                                } else {
                                    scanError = resp.body()?.msg ?: "Gagal scan segel"
                                }
                            } catch (e: Exception) {
                                scanError = e.message ?: "Koneksi bermasalah"
                            }
                        }
                    },
                    enabled = manualScanValue.isNotBlank()
                ) {
                    Text("Kirim")
                }
            },
            dismissButton = {
                TextButton(onClick = { showManualScanDialog = false }) { Text("Batal") }
            },
            title = { Text("Input Manual") },
            text = {
                Column {
                    Text("Masukkan kode barcode segel:")
                    Spacer(Modifier.height(8.dp))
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
        BarcodeScanScreen(
            { result ->
                showKasetScanner = false
                // The dialog below is shown only while scannedKasetCode is non-null.
                scannedKasetCode = result
                showKasetDialog = true
            },
            { showKasetScanner = false },
            {
                showKasetScanner = false
                scannedKasetCode = null
                kasetNotes = ""
                showKasetDialog = true
            }
        )
    }

    // DIALOG KASET
    if (showKasetDialog && scannedKasetCode != null) {
        // The dialog cannot be dismissed while a kaset request is in progress.
        AlertDialog(
            onDismissRequest = {
                if (!isProcessingKaset) {
                    showKasetDialog = false
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            isProcessingKaset = true
                            try {
                                // The kaset request sends only the code and notes, with no task or
                                // atm id.
                                val resp = api.scanKaset(
                                    "Bearer $authToken",
                                    scannedKasetCode.toString().toPart(),
                                    kasetNotes.toPart()
                                )
                                if (resp.isSuccessful && resp.body()?.isSuccess() == true) {
                                    kasetResultMessage = resp.body()?.msg ?: "Kaset berhasil diproses"
                                    showKasetDialog = false
                                } else {
                                    apiError = resp.body()?.msg ?: "Gagal memproses kaset"
                                }
                            } catch (e: Exception) {
                                apiError = e.message ?: "Koneksi bermasalah"
                            } finally {
                                isProcessingKaset = false
                            }
                        }
                    },
                    enabled = !isProcessingKaset && kasetNotes.isNotBlank()
                ) {
                    Text(if (isProcessingKaset) "Memproses..." else "Kirim")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showKasetDialog = false },
                    enabled = !isProcessingKaset
                ) {
                    Text("Batal")
                }
            },
            title = { Text("Scan Kaset") },
            text = {
                Column {
                    Text("Kode Kaset:", fontWeight = FontWeight.Bold)
                    // The not-null assertion holds because the dialog's if requires
                    // scannedKasetCode to be non-null.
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
        OcrCameraScreen(
            { text ->
                showOcrCamera = false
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
                        scope.launch {
                            isProcessingOcr = true
                            try {
                                // text is the OCR result captured when the dialog was composed.
                                val resp = api.submitOcr(
                                    "Bearer $authToken",
                                    Session.getActiveTaskId().toString().toPart(),
                                    Session.getActiveAtmId().toString().toPart(),
                                    text.toPart()
                                )
                                if (resp.isSuccessful && resp.body()?.isSuccess() == true) {
                                    // Only this success path sets isOcrDone in this screen. On a
                                    // restored session it comes from Session instead.
                                    isOcrDone = true
                                    kasetResultMessage = resp.body()?.msg ?: "OCR berhasil disimpan"
                                    // Clearing the text closes the result dialog. On failure the
                                    // text is kept, so the dialog stays open for another try.
                                    ocrResultText = null
                                } else {
                                    apiError = resp.body()?.msg ?: "Gagal menyimpan OCR"
                                }
                            } catch (e: Exception) {
                                apiError = e.message ?: "Koneksi bermasalah"
                            } finally {
                                isProcessingOcr = false
                            }
                        }
                    },
                    enabled = !isProcessingOcr
                ) {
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
                    Text(text)
                }
            }
        )
    }

    // KAMERA FOTO SEGEL
    if (showCameraForFoto && selectedSegelForPhoto != null) {
        CameraCaptureScreen(
            { file ->
                showCameraForFoto = false
                // The preview dialog needs the file together with selectedSegelForPhoto and
                // fotoMode, which the segel card set before the camera opened.
                previewFotoFile = file
                showPreviewFoto = true
            },
            {
                // Cancelling the camera drops the selected segel, so the camera condition fails
                // and the camera closes.
                showCameraForFoto = false
                selectedSegelForPhoto = null
            }
        )
    }

    // KAMERA FOTO ATM
    if (showCameraForAtm) {
        CameraCaptureScreen(
            { file ->
                showCameraForAtm = false
                // Setting the file together with the flag opens the ATM photo preview dialog.
                previewAtmFotoFile = file
                showPreviewAtmFoto = true
            },
            { showCameraForAtm = false }
        )
    }
}
