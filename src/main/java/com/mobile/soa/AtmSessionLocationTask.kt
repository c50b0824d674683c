/*
 * Runs an ATM checkout once a location fix is in hand. Invoking it checks the permission flag,
 * asks LocationHelper for coordinates, stores them in deviceLat and deviceLng, then launches
 * checkoutAtm in the given scope. A failure at either check only writes a message to apiError, and
 * checkoutAtm is not reached. The class keeps no state of its own: every MutableState comes from
 * the caller and goes to checkoutAtm unchanged, so checkoutAtm works on the caller's session
 * flags, timer and seal lists.
 */
package com.mobile.soa

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.data.api.dto.SegelItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AtmSessionLocationTask(
    private val context: Context,
    private val hasLocationPermission: MutableState<Boolean>,
    private val apiError: MutableState<String?>,
    private val scope: CoroutineScope,
    private val deviceLat: MutableState<Double?>,
    private val deviceLng: MutableState<Double?>,
    private val onCheckout: () -> Unit,
    private val api: SoaApiService,
    private val authToken: String,
    private val atm: CustodyAtm?,
    private val task: CustodyTask?,
    private val isRunning: MutableState<Boolean>,
    private val elapsedSeconds: MutableIntState,
    private val isCheckedIn: MutableState<Boolean>,
    private val isOcrDone: MutableState<Boolean>,
    private val isKeyVerified: MutableState<Boolean>,
    private val isAtmPhotoDone: MutableState<Boolean>,
    private val kunciInput: MutableState<String>,
    private val kunciServer: MutableState<String?>,
    private val segelAktif: MutableState<List<SegelItem>>,
    private val segelSebelumnya: MutableState<List<SegelItem>>,
    private val segelList: MutableState<List<SegelItem>>,
) {
    operator fun invoke() {
        // Without the permission flag no location request is made; the error message is the only
        // effect.
        if (!hasLocationPermission.value) {
            apiError.value = "Izin lokasi belum diberikan"
            return
        }
        LocationHelper.getLocation(context) { lat, lng ->
            // A zero coordinate means no GPS fix was obtained
            if (lat == 0.0 || lng == 0.0) {
                // Either coordinate being exactly 0.0 is enough to reject the fix; for example
                // (0.0, 106.8) stops here and leaves deviceLat and deviceLng untouched.
                apiError.value = "Gagal mendapatkan lokasi GPS"
                return@getLocation
            }
            // The coordinates are stored before the coroutine starts, so checkoutAtm reads this
            // fix through the same state holders.
            deviceLat.value = lat
            deviceLng.value = lng
            // launch returns at once, so invoke does not wait for the checkout; its outcome shows
            // only through the state objects it is given.
            scope.launch {
                checkoutAtm(
                    context = context,
                    onCheckout = onCheckout,
                    api = api,
                    authToken = authToken,
                    atm = atm,
                    task = task,
                    deviceLat = deviceLat,
                    deviceLng = deviceLng,
                    apiError = apiError,
                    isRunning = isRunning,
                    elapsedSeconds = elapsedSeconds,
                    isCheckedIn = isCheckedIn,
                    isOcrDone = isOcrDone,
                    isKeyVerified = isKeyVerified,
                    isAtmPhotoDone = isAtmPhotoDone,
                    kunciInput = kunciInput,
                    kunciServer = kunciServer,
                    segelAktif = segelAktif,
                    segelSebelumnya = segelSebelumnya,
                    segelList = segelList,
                )
            }
        }
    }
}
