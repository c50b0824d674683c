/*
 * Packages the inputs for loadSegel into a suspend function object, so a caller can capture the
 * task, ATM, token, API client and state holders up front and start the load later by passing only
 * a coroutine scope. The MutableState holders are passed by reference, so anything loadSegel
 * writes lands in the same objects the UI reads.
 */
package com.mobile.soa

import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.data.api.dto.SegelItem
import kotlinx.coroutines.CoroutineScope

class LoadSegelAction(
    private val isCrmTask: Boolean,
    private val api: SoaApiService,
    private val authToken: String,
    private val task: CustodyTask?,
    private val atm: CustodyAtm?,
    private val isLoadingSegel: MutableState<Boolean>,
    private val segelAktif: MutableState<List<SegelItem>>,
    private val segelSebelumnya: MutableState<List<SegelItem>>,
    private val segelList: MutableState<List<SegelItem>>,
    private val crmBank: MutableState<String>,
    private val apiError: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Named arguments keep the five same-typed list and string holders from being swapped by
        // position.
        loadSegel(
            isCrmTask, api, authToken, task, atm,
            isLoadingSegel = isLoadingSegel,
            segelAktif = segelAktif,
            segelSebelumnya = segelSebelumnya,
            segelList = segelList,
            crmBank = crmBank,
            apiError = apiError
        )
    }
}
