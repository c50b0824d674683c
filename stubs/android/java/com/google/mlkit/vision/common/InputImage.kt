// Stand-in for ML Kit's InputImage: holds the photo file that the tesseract-backed text
// recognizer stand-in reads.
package com.google.mlkit.vision.common

import android.content.Context
import android.net.Uri
import java.io.File

class InputImage private constructor(val file: File) {
    companion object {
        @JvmStatic
        fun fromFilePath(context: Context, uri: Uri) = InputImage(File(requireNotNull(uri.path)))
    }
}
