/*
 * Counts the ATMs under a task's ST number and caches the total in a shared SnapshotStateMap keyed
 * by the trimmed ST number, so readers of the map recompose when a total arrives.
 */
package com.mobile.soa

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.mobile.soa.data.api.GetAtmByStBarcodeRequest
import com.mobile.soa.data.api.SoaApiService

suspend fun countAtmsForTask(
    task: CustodyTask,
    atmTotalMap: SnapshotStateMap<String, Int>,
    api: SoaApiService,
    authToken: String
) {
    val stNo = task.stNo.trim()
    // A stored key, including a zero from a failed lookup, stops later calls from requesting the
    // same ST again.
    if (stNo.isBlank() || atmTotalMap.containsKey(stNo)) return
    try {
        val total = if (task.isCrm) {
            val resp = api.getAtmCrmByStBarcode(
                "Bearer $authToken",
                GetAtmCrmByStBarcodeRequest("009", task.date, "", stNo)
            )
            // Rows are counted without checking status; a null data list counts as 0.
            resp.data?.size ?: 0
        } else {
            val resp = api.getAtmByStBarcode("Bearer $authToken", GetAtmByStBarcodeRequest(stNo))
            resp.data?.size ?: 0
        }
        atmTotalMap[stNo] = total
    } catch (e: Exception) {
        // A failed lookup is stored as zero, so it is not requested again.
        atmTotalMap[stNo] = 0
    }
}
