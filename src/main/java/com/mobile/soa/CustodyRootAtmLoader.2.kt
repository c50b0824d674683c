package com.mobile.soa

import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.GetAtmByStBarcodeRequest
import com.mobile.soa.data.api.SoaApiService

/**
 * Loads the ATMs for one ST into the given states. Every path ends with isLoadingAtms false and
 * atmsForTask replaced.
 */
private suspend fun custodyRootAtmLoader(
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
            val response = api.getAtmCrmByStBarcode("Bearer $authToken", GetAtmCrmByStBarcodeRequest(barcode = "009", stDate = task.date, empNik = "", stNo = stNo))
            if (response.status) {
                val list = (response.data ?: emptyList()).map { it.toCustodyAtmCrm() }
                atmsForTask.value = list
                // A successful call with no ATMs still sets atmError, using the server's message
                // before the fallback.
                if (atmsForTask.value.isEmpty()) atmError.value = response.message ?: "Tidak ada ATM untuk ST CRM ini."
            } else {
                atmsForTask.value = emptyList()
                atmError.value = response.message ?: "Gagal memuat ATM CRM."
            }
        } else {
            val response = api.getAtmByStBarcode("Bearer $authToken", GetAtmByStBarcodeRequest(stNo = stNo))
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
        // Any exception, coroutine cancellation included, clears the list so ATMs from a
        // previously loaded task are not left showing.
        atmsForTask.value = emptyList()
        atmError.value = e.message ?: "Gagal memuat daftar ATM."
    } finally {
        isLoadingAtms.value = false
    }
}
