/*
 * Suspend function object that uploads one photo for a chosen seal and scan mode through
 * uploadFotoSegel, then closes the photo preview. Location and seal-list holders travel with the
 * photo inputs, so a single call receives everything it needs. After the upload, the preview and
 * selection holders are reset together.
 */
package com.mobile.soa

import android.content.Context
import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.data.api.dto.SegelItem
import kotlinx.coroutines.CoroutineScope
import java.io.File

class UploadFotoSegelAction(
    private val currentSegel: SegelItem,
    private val currentFile: File,
    private val currentMode: ScanMode,
    private val context: Context,
    private val atm: CustodyAtm?,
    private val isCrmTask: Boolean,
    private val api: SoaApiService,
    private val authToken: String,
    private val task: CustodyTask?,
    private val isUploadingFoto: MutableState<Boolean>,
    private val apiError: MutableState<String?>,
    private val deviceLat: MutableState<Double?>,
    private val deviceLng: MutableState<Double?>,
    private val isLoadingSegel: MutableState<Boolean>,
    private val segelAktif: MutableState<List<SegelItem>>,
    private val segelSebelumnya: MutableState<List<SegelItem>>,
    private val segelList: MutableState<List<SegelItem>>,
    private val crmBank: MutableState<String>,
    private val showPreviewFoto: MutableState<Boolean>,
    private val previewFotoFile: MutableState<File?>,
    private val selectedSegelForPhoto: MutableState<SegelItem?>,
    private val fotoMode: MutableState<ScanMode?>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Arguments are positional: the seal item, file and mode come last to match
        // uploadFotoSegel, not the constructor order.
        uploadFotoSegel(
            context, atm, isCrmTask, api, authToken, task, isUploadingFoto, apiError, deviceLat,
            deviceLng, isLoadingSegel, segelAktif, segelSebelumnya, segelList, crmBank,
            currentSegel, currentFile, currentMode
        )
        // These four resets run only if the upload call returns without throwing, and together
        // they clear the preview flag, file, selected seal and photo mode.
        showPreviewFoto.value = false
        previewFotoFile.value = null
        selectedSegelForPhoto.value = null
        fotoMode.value = null
    }
}
