package com.alsalor.volleyeditor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale

/** Cuts and joins videos by running the system's `ffmpeg`. */
object FFmpegOps {
    /**
     * Re-encodes [durationSec] seconds of [video] from [startSec] into [outFile], so the cut starts
     * exactly there and every scene has the same codecs for the join.
     */
    suspend fun renderScene(video: File, outFile: File, startSec: Double, durationSec: Double): Result<File> =
        ffmpeg(
            "-ss", "%.3f".format(Locale.ROOT, startSec), "-i", video.path,
            "-t", "%.3f".format(Locale.ROOT, durationSec),
            "-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac",
            outFile.path,
        ).map { outFile }

    /** Joins [clips] in order into [outFile] with the concat demuxer, copying the streams. */
    suspend fun concatClips(clips: List<File>, outFile: File): Result<File> {
        // The list sits beside the output, so it lands in the same folder, and the leading dot
        // hides it; it is deleted even when ffmpeg fails.
        val list = File(outFile.parentFile, ".${outFile.name}.txt")
        // The concat list quotes each path; a quote inside a path is closed, escaped and reopened.
        list.writeText(clips.joinToString("") { "file '${it.absolutePath.replace("'", "'\\''")}'\n" })
        return try {
            // -safe 0 lets the list hold absolute paths, which the concat demuxer otherwise
            // refuses.
            ffmpeg("-f", "concat", "-safe", "0", "-i", list.path, "-c", "copy", outFile.path).map { outFile }
        } finally {
            list.delete()
        }
    }

    /** Runs ffmpeg off the UI thread; a non-zero exit fails with ffmpeg's last lines. */
    private suspend fun ffmpeg(vararg args: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // -y overwrites an existing output, and -nostdin keeps ffmpeg from waiting on console
            // input.
            val process = ProcessBuilder(listOf("ffmpeg", "-nostdin", "-y", "-loglevel", "error") + args)
                .redirectErrorStream(true)
                .start()
            // All output is read before waitFor, so a full pipe never stalls ffmpeg; stderr is
            // merged so this one read drains both.
            val output = process.inputStream.bufferedReader().readText()
            val code = process.waitFor()
            if (code != 0) {
                throw Exception("ffmpeg exited with $code: ${output.lines().filter { it.isNotBlank() }.takeLast(5).joinToString("\n")}")
            }
        }
    }
}
