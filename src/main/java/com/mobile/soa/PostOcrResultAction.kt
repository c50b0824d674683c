/*
 * Suspend function object that sends the stored input text through postOcrResult and then clears
 * the held OCR result text.
 */
package com.mobile.soa

import android.content.Context
import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService
import kotlinx.coroutines.CoroutineScope

class PostOcrResultAction(
    private val input: String,
    private val api: SoaApiService,
    private val authToken: String,
    private val atm: CustodyAtm?,
    private val task: CustodyTask?,
    private val context: Context,
    private val isProcessingOcr: MutableState<Boolean>,
    private val apiError: MutableState<String?>,
    private val kasetResultMessage: MutableState<String?>,
    private val isOcrDone: MutableState<Boolean>,
    private val ocrResultText: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // The input is passed last, even though it is the constructor's first parameter, because
        // positional order follows postOcrResult's signature.
        postOcrResult(
            api, authToken, atm, task, context, isProcessingOcr,
            apiError, kasetResultMessage, isOcrDone, input
        )
        // This reset runs only after postOcrResult returns normally; an exception thrown by that
        // call skips it.
        ocrResultText.value = null
    }
}
