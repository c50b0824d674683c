// Stand-in for ML Kit's Latin-script recognizer options; the tesseract stand-in reads English text.
package com.google.mlkit.vision.text.latin

class TextRecognizerOptions private constructor() {
    companion object {
        @JvmField
        val DEFAULT_OPTIONS = TextRecognizerOptions()
    }
}
