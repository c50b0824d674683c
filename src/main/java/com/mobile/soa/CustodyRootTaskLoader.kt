/*
 * Loads today's custody tasks into Compose state, regular entries followed by CRM ones; a refusal
 * or exception only sets taskError and leaves earlier tasks shown, and the loading flag always
 * drops in finally.
 */
package com.mobile.soa

import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService

suspend fun custodyRootTaskLoader(
    api: SoaApiService,
    authToken: String,
    isLoadingTasks: MutableState<Boolean>,
    taskError: MutableState<String?>,
    tasks: MutableState<List<CustodyTask>>,
    avgSlaHms: MutableState<String>
) {
    isLoadingTasks.value = true
    taskError.value = null
    try {
        val response = api.getStToday("Bearer $authToken")
        if (response.status) {
            val regular = (response.data ?: emptyList()).map { it.toCustodyTask() }
            val crm = (response.dataCrm ?: emptyList()).map { it.toCustodyTaskCrm() }
            // A null data or dataCrm counts as empty, so one side can be missing.
            tasks.value = regular + crm
            avgSlaHms.value = response.slaAvgHms ?: "00:00:00"
        } else {
            taskError.value = response.message
        }
    } catch (e: Exception) {
        taskError.value = e.message
    } finally {
        isLoadingTasks.value = false
    }
}
