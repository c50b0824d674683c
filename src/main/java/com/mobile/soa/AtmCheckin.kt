/*
 * Starts an ATM check-in. It first checks location permission, then asks LocationHelper for a GPS
 * fix. Inside that callback it stores the coordinates and launches postCheckin on the receiver
 * scope. On success it sets the UI flags and the Session fields, then saves the Session.
 */
package com.mobile.soa

import android.content.Context
import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.session.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.checkinAtm(
    context: Context,
    hasLocationPermission: MutableState<Boolean>,
    apiError: MutableState<String?>,
    deviceLat: MutableState<Double?>,
    deviceLng: MutableState<Double?>,
    task: CustodyTask?,
    atm: CustodyAtm?,
    api: SoaApiService,
    authToken: String,
    isCheckedIn: MutableState<Boolean>,
    isRunning: MutableState<Boolean>,
    isOcrDone: MutableState<Boolean>
) {
    // Without permission it returns before any location request, so only apiError changes.
    if (!hasLocationPermission.value) {
        apiError.value = "Izin lokasi belum diberikan"
        return
    }
    // The coroutine is launched inside this callback, so the check-in post waits until coordinates
    // arrive.
    LocationHelper.getLocation(context) { lat, lng ->
        // A zero coordinate means no GPS fix was obtained
        if (lat == 0.0 || lng == 0.0) {
            apiError.value = "Gagal mendapatkan lokasi GPS"
            return@getLocation
        }
        // The coordinates are written into the shared state before postCheckin, which is given
        // these same holders.
        deviceLat.value = lat
        deviceLng.value = lng
        launch {
            val ok = postCheckin(api, authToken, atm, task, deviceLat, deviceLng, apiError)
            // On a false result no flag or Session field is changed.
            if (ok) {
                isCheckedIn.value = true
                isRunning.value = true
                isOcrDone.value = false
                Session.isCheckedIn = true
                Session.checkInStartTime = System.currentTimeMillis()
                // A null task or atm is stored as an empty id.
                Session.activeTaskId = task?.id ?: ""
                Session.activeAtmId = atm?.id ?: ""
                Session.isOcrDone = false
                Session.isKeyVerified = false
                Session.isAtmPhotoDone = false
                // save runs after every Session field is set, so the stored session matches the
                // new check-in.
                Session.save(context)
            }
        }
    }
}
