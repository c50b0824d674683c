package com.mobile.soa

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.data.api.dto.SegelItem
import com.mobile.soa.session.Session
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Each helper only reads or writes the state's value. A write notifies Compose readers of that
 * state.
 */
private fun readFlag1(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag2(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag4(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag5(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readCount7(state: MutableIntState): Int = state.intValue
private fun readFlag10(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag11(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag13(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag14(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readText16(state: MutableState<String>): String = state.value
private fun readText19(state: MutableState<String>): String = state.value
private fun readFlag22(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag23(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag25(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag26(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readSegels28(state: MutableState<List<SegelItem>>): List<SegelItem> = state.value
private fun readSegels31(state: MutableState<List<SegelItem>>): List<SegelItem> = state.value
private fun readSegels34(state: MutableState<List<SegelItem>>): List<SegelItem> = state.value
private fun readFlag37(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag38(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readText40(state: MutableState<String>): String = state.value
internal fun readMode43(state: MutableState<ScanMode>): ScanMode = state.value
private fun readText46(state: MutableState<String>): String = state.value
private fun readFlag49(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag50(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag52(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag53(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readText55(state: MutableState<String>): String = state.value
private fun readText58(state: MutableState<String>): String = state.value
private fun readFlag61(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag62(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readFlag64(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag65(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readText67(state: MutableState<String>): String = state.value
private fun readFlag70(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag71(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readText73(state: MutableState<String>): String = state.value
internal fun readFlag76(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag77(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readSegel79(state: MutableState<SegelItem?>): SegelItem? = state.value
private fun readFlag82(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag83(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readFlag85(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag86(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readFile88(state: MutableState<File?>): File? = state.value
private fun readFlag91(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag92(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readMode94(state: MutableState<ScanMode>): ScanMode = state.value
private fun readText97(state: MutableState<String>): String = state.value
private fun readText100(state: MutableState<String>): String = state.value
private fun readLat103(state: MutableState<Double?>): Double? = state.value
private fun readLng106(state: MutableState<Double?>): Double? = state.value
internal fun readFlag109(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag110(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag112(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag113(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readFile115(state: MutableState<File?>): File? = state.value
private fun readFlag118(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag119(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readText121(state: MutableState<String>): String = state.value
internal fun readFlag124(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag125(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag127(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag128(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag130(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag131(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readText133(state: MutableState<String>): String = state.value
private fun readFlag136(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag137(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * A missing latitude is sent as "0.0", the same text as a real zero coordinate.
 */
private fun getLat(state: MutableState<Double?>): String = readLat103(state)?.toString() ?: "0.0"
/**
 * A missing longitude is likewise sent as "0.0".
 */
private fun getLng(state: MutableState<Double?>): String = readLng106(state)?.toString() ?: "0.0"
/**
 * The timestamp uses a 24-hour clock and the device's default time zone.
 */
private fun nowText(): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("id", "ID")).format(Date())

// Compresses the photo, uploads it as the ATM condition photo and marks the step done in the session.
internal suspend fun uploadAtmConditionPhoto(
    context: Context,
    atm: CustodyAtm?,
    task: CustodyTask?,
    service: SoaApiService,
    token: String,
    uploadingPhoto: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    photoMessage: MutableState<String>,
    photoDone: MutableState<Boolean>,
    file: File,
    note: String,
) {
    // The busy flag is raised before any work, and the finally block always lowers it again. This
    // holds on success, on a server refusal and on any thrown exception.
    writeFlag125(uploadingPhoto, true)
    try {
        val compactFile = compressImage50Percent(context, file)
        // This catches a compression result that is missing or zero bytes long before anything is
        // sent. error() throws IllegalStateException, which the catch below turns into the shown
        // message.
        if (!compactFile.exists() || compactFile.length() <= 0L)
            error("File foto tidak valid setelah kompres")
        // The part is always labelled image/jpeg, whatever the source file was.
        val requestFile = compactFile.asRequestBody("image/jpeg".toMediaType())
        // The form field is named "file", and the file name sent is the compressed file's name,
        // not the original's.
        val body = MultipartBody.Part.createFormData("file", compactFile.name, requestFile)
        // The token is passed bare and the "Bearer " prefix is added here. A null atm sends an
        // empty atm id. stNo falls back to code, and then to an empty string when both are null.
        val response = service.uploadAtmCondition(
            token    = "Bearer $token",
            file     = body,
            userId   = Session.userId.toPart(),
            atmId    = atm?.id.orEmpty().toPart(),
            stNo     = (task?.stNo ?: task?.code).orEmpty().toPart(),
            note     = note.toPart(),
        )
        // On success the session flag is saved before photoDone is set. If Session.save throws,
        // the catch shows its message and photoDone stays false.
        if (response.status) {
            setPhotoMessage(photoMessage, response.message ?: "Foto kondisi ATM berhasil dikirim")
            // The step is stored in Session and persisted, so it is kept apart from the screen
            // state.
            Session.atmPhotoDone = true
            Session.save(context)
            writeFlag137(photoDone, true)
        } else {
            // The server's own message is preferred, with a fixed fallback text when it sends
            // none.
            setErrorMessage(errorMessage, response.message ?: "Upload foto kondisi ATM gagal")
        }
    } catch (e: Exception) {
        // Compression, network and parsing failures all end here. Only the message is kept, with a
        // fixed text when it is null.
        setErrorMessage(errorMessage, e.message ?: "Unknown error")
    } finally {
        // This runs on every exit path, so the busy flag cannot stay stuck on after a failure.
        writeFlag125(uploadingPhoto, false)
    }
}
