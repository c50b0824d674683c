package com.mobile.soa

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.mobile.soa.data.api.SoaApiService
import com.mobile.soa.data.api.dto.SegelItem
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

// Compresses the segel photo, uploads it to the endpoint matching the scan mode
// and reloads the segel lists when the upload succeeds.
suspend fun uploadFotoSegel(
    context: Context,
    atm: CustodyAtm?,
    isCrm: Boolean,
    service: SoaApiService,
    token: String,
    task: CustodyTask?,
    loading: MutableState<Boolean>,
    errorText: MutableState<String>,
    lat: MutableState<Double>,
    lng: MutableState<Double>,
    busy: MutableState<Boolean>,
    segelPengisian: MutableState<List<SegelItem>>,
    segelPengambilan: MutableState<List<SegelItem>>,
    segel: MutableState<List<SegelItem>>,
    segelInfo: MutableState<String>,
    photo: SegelItem,
    imageFile: File,
    mode: ScanMode
) {
    // The finally block clears loading on every exit: the early return at 56, a server failure, or
    // any caught exception.
    try {

        setLoading(loading, true)

        try {

            val compressedFile =
                compressImage50Percent(
                    context,
                    imageFile
                )

            // A missing or zero-byte result is rejected here, so an empty body is never uploaded.
            if (
                !compressedFile.exists() ||
                compressedFile.length() <= 0L
            ) {
                setError(
                    errorText,
                    "File foto tidak valid setelah kompres"
                )
                return
            }

            Log.e(
                "UPLOAD_DEBUG",
                "UPLOAD FILE = ${compressedFile.absolutePath}, size=${compressedFile.length()}"
            )

            // The compressed copy is sent, not imageFile, under the form field "file" as
            // image/jpeg.
            val fotoPart =
                MultipartBody.Part.createFormData(
                    name = "file",
                    filename = compressedFile.name,
                    body = compressedFile.asRequestBody(
                        "image/jpeg".toMediaType()
                    )
                )

            val idPart = photo.segel_no.toPart()

            // A null atm still sends the part, as an empty string.
            val atmPart = (atm?.id ?: "").toPart()

            val latPart =
                getLat(lat).toPart()

            val lngPart =
                getLng(lng).toPart()

            // Mode and isCrm together pick one of four endpoints. Only the CRM variants also take
            // the task's stNo, empty when task is null.
            val res =
                when (mode) {
                    ScanMode.PENGISIAN -> {

                        if (isCrm) {

                            service.uploadFotoSegelPengisianCrm(
                                "Bearer $token",
                                fotoPart,
                                idPart,
                                atmPart,
                                latPart,
                                lngPart,
                                (task?.stNo ?: "").toPart()
                            )

                        } else {

                            service.uploadFotoSegel(
                                "Bearer $token",
                                fotoPart,
                                idPart,
                                atmPart,
                                latPart,
                                lngPart
                            )
                        }
                    }

                    ScanMode.PENGAMBILAN -> {

                        if (isCrm) {

                            service.uploadFotoSegelPengambilanCrm(
                                "Bearer $token",
                                fotoPart,
                                idPart,
                                atmPart,
                                latPart,
                                lngPart,
                                (task?.stNo ?: "").toPart()
                            )

                        } else {

                            service.uploadFotoSegelPengambilan(
                                "Bearer $token",
                                fotoPart,
                                idPart,
                                atmPart,
                                latPart,
                                lngPart
                            )
                        }
                    }
                }

            // The segel lists are reloaded only on success. On failure they keep their current
            // contents and the server message is shown, with a fallback when it is null.
            if (res.status) {

                loadSegel(
                    isCrm,
                    service,
                    token,
                    task,
                    atm,
                    busy,
                    segelPengisian,
                    segelPengambilan,
                    segel,
                    segelInfo,
                    errorText
                )

            } else {

                setError(
                    errorText,
                    res.message ?: "Upload foto gagal"
                )
            }

        } catch (e: Exception) {

            // Any exception from compressing, building parts or the network call is shown as text,
            // with a fallback when it has no message.
            setError(
                errorText,
                e.message ?: "Unknown error"
            )
        }

    } finally {

        setLoading(loading, false)
    }
}
