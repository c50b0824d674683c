/*
 * Ends an ATM visit by suspending on postCheckout. On success it resets all the visit state passed
 * in, including the timer, step flags, key fields and seal lists. It then mirrors that reset into
 * the same Session fields that checkinAtm sets, saves the Session and calls onCheckout. The caller
 * must provide the coroutine.
 */
package com.mobile.soa

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.data.api.dto.SegelItem
import com.mobile.soa.session.Session

suspend fun checkoutAtm(
    context: Context,
    onCheckout: () -> Unit,
    api: SoaApiService,
    authToken: String,
    atm: CustodyAtm?,
    task: CustodyTask?,
    deviceLat: MutableState<Double?>,
    deviceLng: MutableState<Double?>,
    apiError: MutableState<String?>,
    isRunning: MutableState<Boolean>,
    elapsedSeconds: MutableIntState,
    isCheckedIn: MutableState<Boolean>,
    isOcrDone: MutableState<Boolean>,
    isKeyVerified: MutableState<Boolean>,
    isAtmPhotoDone: MutableState<Boolean>,
    kunciInput: MutableState<String>,
    kunciServer: MutableState<String?>,
    segelAktif: MutableState<List<SegelItem>>,
    segelSebelumnya: MutableState<List<SegelItem>>,
    segelList: MutableState<List<SegelItem>>
) {
    // The coordinates sent are whatever deviceLat and deviceLng last held, for example the values
    // written by checkinAtm.
    val ok = postCheckout(api, authToken, atm, task, deviceLat, deviceLng, apiError)
    // On false nothing is reset and onCheckout is not called, so the visit stays open.
    if (ok) {
        isRunning.value = false
        elapsedSeconds.intValue = 0
        isCheckedIn.value = false
        isOcrDone.value = false
        isKeyVerified.value = false
        isAtmPhotoDone.value = false
        // The typed key is cleared to an empty string, while the server key goes back to null.
        kunciInput.value = ""
        kunciServer.value = null
        segelAktif.value = emptyList()
        segelSebelumnya.value = emptyList()
        segelList.value = emptyList()
        Session.isCheckedIn = false
        // A 0L start time together with isCheckedIn false marks that no visit is active.
        Session.checkInStartTime = 0L
        Session.activeTaskId = ""
        Session.activeAtmId = ""
        Session.isOcrDone = false
        Session.isKeyVerified = false
        Session.isAtmPhotoDone = false
        Session.save(context)
        // onCheckout runs only after save, so the cleared session is already stored when the
        // callback runs.
        onCheckout()
    }
}
