package com.mobile.soa

import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.data.api.dto.CheckinRequest
import com.mobile.soa.data.api.dto.CheckoutRequest
import com.mobile.soa.data.api.dto.GetSegelRequest
import com.mobile.soa.data.api.dto.ReqKeyRequest
import com.mobile.soa.data.api.dto.SegelItem
import com.mobile.soa.session.Session
import retrofit2.HttpException

private suspend fun AtmSessionScreenpostCheckin(
    apiService: SoaApiService,
    bearer: String?,
    selectedAtm: CustodyAtm?,
    selectedTask: CustodyTask?,
    currentLat: MutableState<Double>,
    currentLng: MutableState<Double>,
    errorMsg: MutableState<String>
): Boolean {
    val authHeader = "Bearer ${bearer}"
    val atmId = selectedAtm?.id ?: ""
    // The barcode prefers stNo, then code, and is an empty string when neither is set. loadSegel
    // uses stBarcode instead.
    val barcode = selectedTask?.stNo ?: selectedTask?.code ?: ""
    val response = apiService.checkin(
        authHeader,
        CheckinRequest(
            id_group_atm = atmId,
            barcode = barcode,
            tanggal_kunjungan = AtmSessionScreennowText(),
            latitude = AtmSessionScreengetLat(currentLat),
            longitude = AtmSessionScreengetLng(currentLng)
        )
    )
    // A false status returns false after passing the server message, or the default text when the
    // message is null. Check-out below follows the same rule.
    return if (response.status) true else {AtmSessionScreenlambda98(errorMsg, response.message ?: "Check-in gagal"); false}
}

private suspend fun AtmSessionScreenpostCheckout(
    apiService: SoaApiService,
    bearer: String?,
    selectedAtm: CustodyAtm?,
    selectedTask: CustodyTask?,
    currentLat: MutableState<Double>,
    currentLng: MutableState<Double>,
    errorMsg: MutableState<String>
): Boolean {
    val authHeader = "Bearer ${bearer}"
    val atmId = selectedAtm?.id ?: ""
    val barcode = selectedTask?.stNo ?: selectedTask?.code ?: ""
    val response = apiService.checkout(
        authHeader,
        CheckoutRequest(
            id_group_atm = atmId,
            barcode = barcode,
            tanggal_kunjungan = AtmSessionScreennowText(),
            latitude = AtmSessionScreengetLat(currentLat),
            longitude = AtmSessionScreengetLng(currentLng)
        )
    )
    return if (response.status) true else {AtmSessionScreenlambda98(errorMsg, response.message ?: "Check-out gagal"); false}
}

// =====================================================================
// FUNGSI HELPER — PANGGIL API REQ KEY
// =====================================================================
private suspend fun AtmSessionScreenrequestKunci(
    selectedAtm: CustodyAtm?,
    apiService: SoaApiService,
    bearer: String?,
    reqKeyLoading: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    kunciSession: MutableState<String>,
    kunciResult: MutableState<String>
) {
    // The flag is set before the try so that finally can clear it on every path: success, early
    // return or exception.
    AtmSessionScreenlambda23(reqKeyLoading, true)

    try {
        val atmId = selectedAtm?.id?.trim().orEmpty()
        // A blank ATM id returns before any request, and the finally block still clears the
        // loading flag.
        if (atmId.isBlank()) {
            AtmSessionScreenlambda98(errorMsg, "ATM ID tidak valid")
            return
        }

        val authHeader = "Bearer ${bearer}"

        val resp = apiService.reqKey(authHeader, ReqKeyRequest(id_group_atm = atmId))
        val returnedKunci = resp.kunci

        // Both a true status and a non-blank kunci are needed. A true status with a blank kunci
        // takes the error branch.
        if (resp.status && !returnedKunci.isNullOrBlank()) {
            AtmSessionScreenlambda17(kunciSession, returnedKunci)
            AtmSessionScreenlambda20(kunciResult, returnedKunci)
        } else {
            AtmSessionScreenlambda98(errorMsg, resp.message ?: "Gagal Mengambil Kombinasi Kunci, Silahkan Register Kombinasi Kunci Terlebih Dahulu")
        }
    } catch (e: HttpException) {
        AtmSessionScreenlambda98(errorMsg, "HTTP ${e.code()} ${e.message()}")
    } catch (e: Exception) {
        AtmSessionScreenlambda98(errorMsg, e.message ?: "Terjadi kesalahan jaringan")
    } finally {
        AtmSessionScreenlambda23(reqKeyLoading, false)
    }
}

private suspend fun AtmSessionScreenloadSegel(
    isCrm: Boolean,
    apiService: SoaApiService,
    bearer: String?,
    selectedTask: CustodyTask?,
    selectedAtm: CustodyAtm?,
    segelLoading: MutableState<Boolean>,
    segelDepan: MutableState<List<SegelItem>>,
    segelBelakang: MutableState<List<SegelItem>>,
    segelSemua: MutableState<List<SegelItem>>,
    segelBank: MutableState<String>,
    errorMsg: MutableState<String>
) {
    AtmSessionScreenlambda38(segelLoading, true)

    try {
        val authHeader = "Bearer ${bearer}"

        // =========================
        // REQUEST API
        // =========================
        val response = if (isCrm) {

            // The CRM path also sends the task date and Session.userId; the non-CRM path sends
            // only the ATM id and barcode.
            apiService.getSegelCrm(
                authHeader,
                tipe = "009",
                tanggal = selectedTask?.date ?: "",
                userId = Session.userId,
                idGroupAtm = selectedAtm?.id ?: "",
                barcode = selectedTask?.stBarcode ?: ""
            )

        } else {

            apiService.getSegel(
                authHeader,
                GetSegelRequest(
                    id_group_atm = selectedAtm?.id ?: "",
                    barcode = selectedTask?.stBarcode ?: ""
                )
            )
        }

        // =========================
        // CEK STATUS API
        // =========================
        if (!response.status) {

            AtmSessionScreenlambda98(
                errorMsg,
                response.message
            )

            // On a false status the three lists and segelBank keep their previous values.
            return
        }

        // =========================
        // SIMPAN DAFTAR SEGEL
        // =========================
        AtmSessionScreenlambda32(segelDepan, response.data)
        AtmSessionScreenlambda35(segelBelakang, response.data_b)

        // The combined list is the front items followed by the back items; 2 front and 3 back give
        // 5 items with the front ones first. segelBank is read only from the first front item, so
        // it is empty when the front list is empty, even if back items exist.
        AtmSessionScreenlambda29(
            segelSemua,
            response.data + response.data_b
        )

        // =========================
        // SEGEL BANK DARI ITEM PERTAMA
        // =========================
        AtmSessionScreenlambda101(
            segelBank,
            response.data.firstOrNull()?.segel_bank ?: ""
        )

    } catch (e: Exception) {

        AtmSessionScreenlambda98(
            errorMsg,
            e.message
        )

    } finally {

        AtmSessionScreenlambda38(segelLoading, false)
    }
}
