/*
 * Packages the API client, token and kaset state holders into a suspend function object that
 * forwards them all to postIdentifikasiKaset when invoked.
 */
package com.mobile.soa

import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService
import kotlinx.coroutines.CoroutineScope

class PostIdentifikasiKasetAction(
    private val api: SoaApiService,
    private val authToken: String,
    private val scannedKasetCode: MutableState<String?>,
    private val isProcessingKaset: MutableState<Boolean>,
    private val kasetNotes: MutableState<String>,
    private val apiError: MutableState<String?>,
    private val kasetResultMessage: MutableState<String?>,
    private val showKasetDialog: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Arguments are positional, so this order must match postIdentifikasiKaset's parameter
        // list exactly.
        postIdentifikasiKaset(
            api, authToken, scannedKasetCode, isProcessingKaset,
            kasetNotes, apiError, kasetResultMessage, showKasetDialog
        )
    }
}
