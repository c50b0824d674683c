package com.mobile.soa

import android.content.Context
import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.data.api.dto.OcrResultRequest
import com.mobile.soa.session.Session

// Submits an OCR result for an ATM custody task and updates the screen state.
suspend fun postOcrResult(
    service: SoaApiService,
    bearer: String?,
    atm: CustodyAtm?,
    activeState: CustodyTask?,
    context: Context,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    successMessage: MutableState<String?>,
    isOcrSuccessState: MutableState<Boolean>,
    finalResult: String
) {
    setLoading(isLoading, true)
    try {
        val token = "Bearer $bearer"
        // The task code is used only when stNo is null; an empty stNo is sent as is. With no task
        // or ATM, stNo and atmId go out empty.
        val request = OcrResultRequest(
            userId = Session.userId,
            atmId = atm?.id.orEmpty(),
            stNo = activeState?.stNo ?: activeState?.code.orEmpty(),
            result = finalResult
        )
        val ocrResponse = service.submitOcrResult(token, request)
        if (ocrResponse.status) {
            setSuccessMessage(successMessage, "Proses OCR Sukses")
            setOcrDone(isOcrSuccessState, true)
            Session.isOcrDone = true
            Session.save(context)
        } else {
            setErrorMessage(errorMessage, ocrResponse.message ?: "Gagal submit OCR")
        }
    } catch (e: Exception) {
        setErrorMessage(errorMessage, e.message)
    } finally {
        // Runs on success, rejection and exception alike, so the loading flag never stays set.
        setLoading(isLoading, false)
    }
}
