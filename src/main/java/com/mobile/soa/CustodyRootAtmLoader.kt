/*
 * Fetches the ATMs for a custody task's ST number and reports the outcome through Compose state
 * holders owned by the caller. Both functions choose the CRM or the regular endpoint from the
 * task's isCrm flag, map each returned row to a CustodyAtm, and set the loading flag around the
 * request so the UI can show progress. loadAtmsForTask also switches to the "atm_session" screen
 * when the loaded list contains Session.activeAtmId. custodyRootAtmLoader instead empties the list
 * on any failure and reports an empty result as an error.
 */
package com.mobile.soa

import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.GetAtmByStBarcodeRequest
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.session.Session

suspend fun loadAtmsForTask(
    taskActive: CustodyTask,
    stNo: String,
    api: SoaApiService,
    authToken: String,
    isLoadingAtms: MutableState<Boolean>,
    atmError: MutableState<String?>,
    atmsForTask: MutableState<List<CustodyAtm>>,
    selectedAtm: MutableState<CustodyAtm?>,
    currentScreen: MutableState<String>
) {
    isLoadingAtms.value = true
    // The error is cleared before the request so a message from an earlier load does not stay
    // visible next to new results.
    atmError.value = null
    try {
        if (taskActive.isCrm) {
            val resp = api.getAtmCrmByStBarcode(
                "Bearer $authToken",
                GetAtmCrmByStBarcodeRequest("009", taskActive.date, "", stNo)
            )
            // The list is replaced even when status is false, so any rows the server still returns
            // are shown alongside the error set on the next line.
            atmsForTask.value = resp.data.orEmpty().map { it.toCustodyAtmCrm() }
            if (!resp.status) atmError.value = resp.message ?: "Gagal memuat ATM CRM."
        } else {
            val resp = api.getAtmByStBarcode("Bearer $authToken", GetAtmByStBarcodeRequest(stNo))
            atmsForTask.value = resp.data.orEmpty().map { it.toCustodyAtm() }
            if (!resp.status) atmError.value = resp.message ?: "Gagal memuat ATM."
        }
        // Resume directly into the session of the ATM that is still active.
        val matched = atmsForTask.value.firstOrNull { it.id == Session.activeAtmId }
        // When no ATM matches, the selection and the current screen stay as they were.
        if (matched != null) {
            selectedAtm.value = matched
            currentScreen.value = "atm_session"
        }
    } catch (e: Exception) {
        // An exception keeps the previous list, and the error becomes null if the exception
        // carries no message.
        atmError.value = e.message
    } finally {
        // This runs after both the success path and the catch path, so the loading indicator is
        // cleared either way.
        isLoadingAtms.value = false
    }
}

suspend fun custodyRootAtmLoader(
    task: CustodyTask,
    stNo: String,
    api: SoaApiService,
    authToken: String,
    isLoadingAtms: MutableState<Boolean>,
    atmError: MutableState<String?>,
    atmsForTask: MutableState<List<CustodyAtm>>
) {
    isLoadingAtms.value = true
    atmError.value = null
    try {
        if (task.isCrm) {
            val response = api.getAtmCrmByStBarcode("Bearer $authToken", GetAtmCrmByStBarcodeRequest("009", task.date, "", stNo))
            // Rows are published only when status is true; a successful but empty result still
            // sets an error, using the server's message before the fallback text.
            if (response.status) {
                val list = (response.data ?: emptyList()).map { it.toCustodyAtmCrm() }
                atmsForTask.value = list
                if (atmsForTask.value.isEmpty()) atmError.value = response.message ?: "Tidak ada ATM untuk ST CRM ini."
            } else {
                atmsForTask.value = emptyList()
                atmError.value = response.message ?: "Gagal memuat ATM CRM."
            }
        } else {
            val response = api.getAtmByStBarcode("Bearer $authToken", GetAtmByStBarcodeRequest(stNo))
            if (response.status) {
                val list = (response.data ?: emptyList()).map { it.toCustodyAtm() }
                atmsForTask.value = list
                if (atmsForTask.value.isEmpty()) atmError.value = response.message ?: "Tidak ada ATM untuk ST ini."
            } else {
                atmsForTask.value = emptyList()
                atmError.value = response.message ?: "Gagal memuat ATM."
            }
        }
    } catch (e: Exception) {
        // Unlike loadAtmsForTask, a thrown request clears the list so rows from an earlier load
        // are not left on screen.
        atmsForTask.value = emptyList()
        atmError.value = e.message ?: "Gagal memuat daftar ATM."
    } finally {
        isLoadingAtms.value = false
    }
}
