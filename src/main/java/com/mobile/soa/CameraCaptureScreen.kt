/*
 * Asks the system camera app for one full-size photo, written into a new file in the app's cache
 * directory, then reports either that file or a cancellation. The target file is created and
 * stored in remembered state before the launch, because the TakePicture result is only a success
 * flag and does not say where the photo went.
 */
package com.mobile.soa

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes one photo with the camera app into a cache file and hands that file to [onCaptured].
 */
@Composable
fun CameraCaptureScreen(
    onCaptured: (File) -> Unit,
    onCancel: () -> Unit
) {
    val context = LocalContext.current
    val photoFile = remember { mutableStateOf<File?>(null) }

    val takePictureLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success: Boolean ->
        val file = photoFile.value
        // A refused or failed capture and a missing file both end in onCancel, so onCaptured only
        // ever receives the file that was handed to the camera.
        if (success && file != null) {
            onCaptured(file)
        } else {
            onCancel()
        }
    }

    LaunchedEffect(Unit) {
        // The millisecond timestamp gives each capture its own file name. At this point the file
        // is only a path, and the camera app writes its contents.
        val file = File(context.cacheDir, "foto_${System.currentTimeMillis()}.jpg")
        photoFile.value = file
        // The camera app needs a content URI rather than a file path. getUriForFile throws unless
        // a FileProvider with this authority (package name plus ".provider") exposes the cache
        // directory.
        takePictureLauncher.launch(FileProvider.getUriForFile(context, context.packageName + ".provider", file))
    }

    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        IconButton(onClick = onCancel, content = `ComposableSingletons$PhotoCaptureScreenKt`.lambda_1)
    }
}
