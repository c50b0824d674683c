package com.mobile.soa

import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.GetAtmByStBarcodeRequest
import com.mobile.soa.data.api.SoaApiService

/**
 * Unlike custodyRootAtmLoader, a refusal's data is still shown, beside its message. On success,
 * whatever data comes back
 * is shown, and an empty result leaves atmError null.
 */
suspend fun custodyRootAtmRetryLoader(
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
             val list = (response.data ?: emptyList()).map { it.toCustodyAtmCrm() }
             atmsForTask.value = list
             if (!response.status) atmError.value = response.message ?: "Gagal memuat ATM CRM."
        } else {
            val response = api.getAtmByStBarcode("Bearer $authToken", GetAtmByStBarcodeRequest(stNo))
            val list = (response.data ?: emptyList()).map { it.toCustodyAtm() }
            atmsForTask.value = list
            if (!response.status) atmError.value = response.message ?: "Gagal memuat ATM."
        }
    } catch (e: Exception) {
        // The list is cleared so stale ATMs are not shown.
        atmError.value = e.message
        atmsForTask.value = emptyList()
    } finally {
        isLoadingAtms.value = false
    }
}
