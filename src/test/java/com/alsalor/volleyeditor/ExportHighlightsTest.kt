/*
 * Tests exportHighlightsBody with two cases. One builds a 30-second test video with ffmpeg and
 * checks the reel it exports; the other runs the export with no video on disk. The run helper
 * executes a command, fails with the command's output on a non-zero exit and otherwise returns
 * that output.
 */
package com.alsalor.volleyeditor

import androidx.compose.runtime.mutableStateOf
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ExportHighlightsTest {
    /**
     * JUnit makes a new instance for each test by default, so each test gets its own directory.
     */
    private val dir = createTempDirectory("game").toFile()
    private val game = GameInfo("match", File(dir, "game.mp4"), File(dir, "clips.json"), 0.0)

    private fun run(vararg command: String): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { output }
        return output
    }

    @Test
    fun exportCutsTenSecondsAroundEachPoiIntoOneReel() = runBlocking {
        // Makes 30 s of a 160x120 test pattern at 25 fps with a 440 Hz tone, encoded as h264 and
        // aac at the game's video path.
        run("ffmpeg", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=30",
            "-f", "lavfi", "-i", "sine=frequency=440:duration=30", "-c:v", "libx264", "-c:a", "aac", game.videoPath.path)
        val status = mutableStateOf("")

        exportHighlightsBody(game, ClipState("game.mp4", pois = listOf(3.0, 20.0)), status)

        assertEquals("Exported reel to highlights_reel.mp4!", status.value)
        val exports = File(dir, "exports")
        // Only the reel is left in exports, with no per-scene files beside it.
        assertEquals(listOf("highlights_reel.mp4"), exports.list()!!.toList())
        val seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
            File(exports, "highlights_reel.mp4").path).trim().toDouble()
        // Two POIs at 10 s each add up to 20 s, and the measured length must fall within 0.5 s of
        // that.
        assertEquals(20.0, seconds, 0.5)
    }

    @Test
    fun aMissingVideoEndsInAFailedStatus() = runBlocking {
        val status = mutableStateOf("")
        // game.mp4 was never created in this instance's fresh directory.
        exportHighlightsBody(game, ClipState("game.mp4", pois = listOf(3.0)), status)
        assertEquals("Failed to extract clips.", status.value)
    }
}
