// Stand-in for ML Kit text recognition, whose on-device model runs only on Android: hands the
// photo to Debian's tesseract and builds the blocks, lines and line boxes from its TSV output.
package com.google.mlkit.vision.text

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions) = TextRecognizer()
}

class Text(val textBlocks: List<TextBlock>) {
    class TextBlock(val lines: List<Line>)
    class Line(val boundingBox: Rect?) {
        internal val words = mutableListOf<String>()
        val text: String get() = words.joinToString(" ")
    }
}

class TextRecognizer {
    fun process(image: InputImage): Task<Text> {
        val source = TaskCompletionSource<Text>()
        thread(isDaemon = true) {
            try {
                source.setResult(recognize(image.file))
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    /** Nothing is held between calls: each process() runs a tesseract of its own. */
    fun close() {}

    // TSV columns: level page block par line word left top width height conf text;
    // level 4 rows are lines with their box, level 5 rows the words in them.
    private fun recognize(file: File): Text {
        val process = ProcessBuilder("tesseract", file.path, "stdout", "tsv").start()
        val rows = try {
            val out = process.inputStream.bufferedReader().readLines()
            val errors = process.errorStream.bufferedReader().readText()
            if (process.waitFor() != 0) throw IOException("tesseract: $errors")
            out.drop(1).map { it.split('\t') }
        } finally {
            process.destroy()
        }
        val blocks = LinkedHashMap<String, MutableList<Text.Line>>()
        val lines = HashMap<String, Text.Line>()
        for (r in rows.filter { it.size >= 12 }) {
            val key = r.subList(1, 5).joinToString("/")
            when (r[0]) {
                "4" -> {
                    val (left, top, width, height) = r.subList(6, 10).map { it.toInt() }
                    val line = Text.Line(Rect(left, top, left + width, top + height))
                    lines[key] = line
                    blocks.getOrPut(r[2]) { mutableListOf() }.add(line)
                }
                "5" -> if (r[11].isNotBlank()) lines[key]?.words?.add(r[11].trim())
            }
        }
        return Text(blocks.values.map { ls -> Text.TextBlock(ls.filter { it.words.isNotEmpty() }) })
    }
}
