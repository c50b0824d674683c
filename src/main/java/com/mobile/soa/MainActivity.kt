/*
 * Gates the app behind a login screen and, when `GpsGate` wraps content, behind location and
 * camera permissions plus an enabled GPS provider. `SoaAppRoot` first restores any stored
 * `Session`, then either shows `LoginScreen` or `CustodyRoot`. A successful login writes the user
 * fields and token into `Session` and saves it. `GpsGate` reads permission and GPS state into
 * Compose state, asks for permissions once on entry, and otherwise shows `GpsBlockScreen`. That
 * screen's buttons call back into `GpsGate` to request again, open location settings or re-read
 * the state.
 */
package com.mobile.soa

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.SystemClock
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.mobile.soa.data.api.SoaApiClient
import com.mobile.soa.session.Session
import kotlinx.coroutines.launch

/**
 * Root composable that picks between login and the custody screens from `isLoggedIn`. It also
 * handles back presses so the app closes only after two presses in quick succession.
 */
@Composable
fun SoaAppRoot() {
    val context = LocalContext.current
    // Null when the context is not an `Activity`, in which case a second quick back press only
    // does nothing instead of closing.
    val activity = context as? Activity

    // Held with `remember`, not `rememberSaveable`, so the double-press window restarts after
    // recreation. Because it starts at 0, the first press compares against boot time and normally
    // shows the toast.
    var lastBackPressed by remember { mutableStateOf(0L) }
    BackHandler {
        val now = SystemClock.elapsedRealtime()
        // Two presses must fall under 2000 ms apart: pressing at 10,000 and then 11,500 gives
        // 1,500, so the task closes. Pressing at 10,000 and then 12,500 only re-arms the toast.
        if (now - lastBackPressed < 2000) {
            activity?.finishAffinity()
        } else {
            lastBackPressed = now
            Toast.makeText(
                context,
                "Klik tombol kembali sekali lagi untuk keluar aplikasi",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    val coroutineScope = rememberCoroutineScope()
    // Login state, name and token survive configuration changes. Loading and error state use plain
    // `remember` and reset.
    var isLoggedIn by rememberSaveable { mutableStateOf(false) }
    var isLoading  by remember { mutableStateOf(false) }
    var loginError by remember { mutableStateOf<String?>(null) }
    var userName   by rememberSaveable { mutableStateOf("Custody Officer") }
    var authToken  by rememberSaveable { mutableStateOf("") }

    // ── Restore session on first launch ─────────────────────────────
    LaunchedEffect(Unit) {
        // Runs once when this composable enters composition. It copies a stored session into the
        // local state only when `Session` reports a logged-in user, so a fresh install stays on
        // the login screen.
        Session.load(context)
        if (Session.isLoggedIn) {
            userName   = Session.userName
            authToken  = Session.token
            isLoggedIn = true
        }
    }

    if (!isLoggedIn) {
        LoginScreen(
            onLoginClick = { username, password ->
                isLoading = true
                loginError = null
                coroutineScope.launch {
                    // Any thrown exception becomes one generic connection message. `finally`
                    // clears the loading flag on success, rejection and failure alike.
                    try {
                        val response = SoaApiClient.api.login(username, password)

                        // Both a true status and non-null data are required. A true status with
                        // null data still takes the error branch.
                        if (response.status && response.data != null) {
                            userName   = response.data.user.user_name
                            authToken  = response.data.token
                            // Flipping this swaps the UI to `CustodyRoot` on the next
                            // recomposition, while the same coroutine goes on to persist the
                            // session below.
                            isLoggedIn = true

                            // ── Save session ──────────────────────
                            val user = response.data.user
                            Session.userId    = user.user_id
                            Session.userName  = user.user_name
                            Session.userType  = user.user_type
                            Session.userSentra = user.user_sentra
                            Session.token     = response.data.token
                            Session.save(context)
                        } else {
                            // Uses the server's message when present, otherwise a fixed fallback
                            // text.
                            loginError = response.message ?: "Login gagal. Periksa username dan password."
                        }
                    } catch (e: Exception) {
                        loginError = "Gagal terhubung ke server. Coba lagi."
                    } finally {
                        isLoading = false
                    }
                }
            },
            isLoading  = isLoading,
            errorMessage = loginError
        )
    } else {
        CustodyRoot(
            userName  = userName,
            authToken = authToken
        )
    }
}

/**
 * Shows [content] only once location and camera permissions are granted
 * and GPS is enabled; otherwise shows [GpsBlockScreen].
 */
@Composable
fun GpsGate(content: @Composable () -> Unit) {
    val context = LocalContext.current

    // All three flags start false, so the block screen is composed first until `recheck` runs in
    // the effect below.
    var hasLocationPermission by remember { mutableStateOf(false) }
    var hasCameraPermission by remember { mutableStateOf(false) }
    var gpsEnabled by remember { mutableStateOf(false) }

    // Limits the automatic permission prompt to one per time this gate enters composition. Later
    // requests come only from the button.
    var askedOnce by remember { mutableStateOf(false) }

    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        hasLocationPermission = result[Manifest.permission.ACCESS_FINE_LOCATION] == true
        // A permission missing from the result map counts as denied. The launcher callback never
        // touches `gpsEnabled`.
        hasCameraPermission = result[Manifest.permission.CAMERA] == true
    }

    // Re-reads the GPS provider and both permissions straight from the system. It is called on
    // entry and by the refresh button, so GPS turned on in settings is seen only after a refresh.
    fun recheck() {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider counts. Network-based location being on does not satisfy the gate.
        gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)

        hasLocationPermission = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        hasCameraPermission = ContextCompat.checkSelfPermission(
            context, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    LaunchedEffect(Unit) {
        recheck()

        // Sees the values `recheck` just wrote, so the prompt is skipped when both permissions are
        // already granted.
        if (!(hasLocationPermission && hasCameraPermission) && !askedOnce) {
            askedOnce = true
            permissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA
                )
            )
        }
    }

    // Despite its name, this requires the camera permission as well as fine location.
    val locationGranted = hasLocationPermission && hasCameraPermission
    val allReady = locationGranted && gpsEnabled

    if (allReady) {
        content()
    } else {
        GpsBlockScreen(
            hasLocationPermission = hasLocationPermission,
            hasCameraPermission = hasCameraPermission,
            gpsEnabled = gpsEnabled,
            onRequestPermission = {
                permissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA
                    )
                )
            },
            onOpenSettings = {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).apply {
                    // Needed because `context` may not be an `Activity`, and starting an activity
                    // from a non-activity context requires a new task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            },
            onRefreshStatus = { recheck() }
        )
    }
}

/**
 * Stateless screen that lists what is missing and exposes three actions. All decisions are left to
 * the caller's callbacks.
 */
@Composable
fun GpsBlockScreen(
    hasLocationPermission: Boolean,
    hasCameraPermission: Boolean,
    gpsEnabled: Boolean,
    onRequestPermission: () -> Unit,
    onOpenSettings: () -> Unit,
    onRefreshStatus: () -> Unit
) {
    // One bullet line per unmet condition. `trim` drops the final newline from `appendLine`, and
    // if nothing is missing the label is empty.
    val missingLabel = buildString {
        if (!hasLocationPermission) appendLine("• Izin Lokasi belum diberikan")
        if (!hasCameraPermission) appendLine("• Izin Kamera belum diberikan")
        if (!gpsEnabled) appendLine("• GPS belum aktif")
    }.trim()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Izin Aplikasi Diperlukan",
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(12.dp))

        Text(
            text = missingLabel,
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(20.dp))

        // 1) Request permission
        Button(
            onClick = onRequestPermission,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletons.MainActivityKt.`lambda-5`
        )

        // 2) If GPS off, user must enable it
        if (!gpsEnabled) {
            // The settings shortcut appears only while GPS is off. Permission problems alone show
            // just the request and refresh buttons.
            Spacer(modifier = Modifier.height(10.dp))
            Button(
                onClick = onOpenSettings,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletons.MainActivityKt.`lambda-6`
            )
        }

        Spacer(modifier = Modifier.height(10.dp))

        // 3) Refresh status
        Button(
            onClick = onRefreshStatus,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletons.MainActivityKt.`lambda-7`
        )
    }
}
