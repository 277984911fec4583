/*
 * Runs syncAndScanGames against a local Drive server launched by stubs/drive/start. One test
 * checks a full sync and the other checks the error when no credentials exist. The companion fills
 * a served folder with two match folders, starts the server once for the whole class and stops it
 * by process id afterwards. Each test makes a fresh temporary home and points user.home at it, so
 * the sync reads its credentials from that home.
 */
package com.alsalor.volleyeditor

import androidx.compose.runtime.mutableStateOf
import java.io.File
import java.net.URL
import kotlin.concurrent.thread
import kotlin.io.path.createTempDirectory
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

/** Syncs through the Drive stand-in (stubs/drive), which the surefire argLine's hosts file points at. */
class DriveSyncTest {
    companion object {
        private val served = createTempDirectory("drive").toFile()
        /**
         * Random bytes, so the byte comparison proves the download copied the file exactly.
         */
        private val video = Random.nextBytes(100_000)
        /**
         * Stays -1 until the start script reports the server's process id.
         */
        private var standIn = -1L

        @BeforeAll
        @JvmStatic
        fun startStandIn() {
            File(served, "VolleyRecorder/match1").mkdirs()
            File(served, "VolleyRecorder/match2").mkdirs()
            File(served, "VolleyRecorder/match1/game.mp4").writeBytes(video)
            File(served, "VolleyRecorder/match1/clips.json").writeText("""{"clips": []}""")
            File(served, "VolleyRecorder/match2/game.mp4").writeBytes(video)
            // A name with a colon, which the sync must not write into the library.
            File(served, "VolleyRecorder/match2/bad:name.mp4").writeText("unsafe")
            val start = ProcessBuilder("bash", "stubs/drive/start", served.path).redirectErrorStream(true).start()
            val output = start.inputStream.bufferedReader().readText()
            // The script must exit with 0; otherwise its output becomes the failure message.
            check(start.waitFor() == 0) { output }
            // The last line the script prints is parsed as the process id, and toLong throws if it
            // is not a number.
            standIn = output.trim().lines().last().toLong()
        }

        @AfterAll
        @JvmStatic
        fun stopStandIn() {
            // ifPresent skips destroy when no process with that id exists.
            ProcessHandle.of(standIn).ifPresent { it.destroy() }
        }
    }

    /**
     * Returns a fresh temporary home and also points user.home at it; the credentials file is
     * written only when asked for.
     */
    private fun home(withCredentials: Boolean): File {
        val home = createTempDirectory("home").toFile()
        if (withCredentials) {
            File(home, ".config/volley-editor").mkdirs()
            File(home, ".config/volley-editor/credentials.json").writeText(
                """{"installed": {"client_id": "test", "client_secret": "secret", "redirect_uris": ["http://127.0.0.1"],
                "auth_uri": "https://accounts.google.com/o/oauth2/auth", "token_uri": "https://oauth2.googleapis.com/token"}}"""
            )
        }
        System.setProperty("user.home", home.path)
        return home
    }

    @Test
    fun syncBringsTheGameFoldersIntoTheLibrary() = runBlocking {
        val gamesDir = File(home(withCredentials = true), "volley_games")
        File(gamesDir, "match1").mkdirs()
        // A local file with different content, used to check that the sync leaves existing files
        // alone.
        File(gamesDir, "match1/game.mp4").writeText("already here")
        // Stands in for the person who signs in: the browser's redirect to the local receiver.
        thread(isDaemon = true) {
            // Polls up to 600 times, 100 ms apart, for about 60 s until the receiver on port 8888
            // answers; return@thread ends the thread after the first request that succeeds.
            repeat(600) {
                runCatching { URL("http://127.0.0.1:8888/Callback?code=granted").readText(); return@thread }
                Thread.sleep(100)
            }
        }
        val status = mutableStateOf("")
        val games = mutableStateOf(emptyList<GameInfo>())

        syncAndScanGames(gamesDir, status, games)

        // Two downloads are expected, match1/clips.json and match2/game.mp4, because
        // match1/game.mp4 already existed and bad:name.mp4 is skipped.
        assertEquals("Sync complete: 2 file(s) downloaded.", status.value)
        assertEquals(listOf("match1", "match2"), games.value.map { it.name }.sorted())
        assertEquals("already here", File(gamesDir, "match1/game.mp4").readText())
        assertTrue(File(gamesDir, "match1/clips.json").isFile)
        assertArrayEquals(video, File(gamesDir, "match2/game.mp4").readBytes())
        assertFalse(File(gamesDir, "match2/bad:name.mp4").exists())
    }

    @Test
    fun withoutCredentialsTheStatusSaysDriveIsNotSetUp() = runBlocking {
        val gamesDir = File(home(withCredentials = false), "volley_games")
        val status = mutableStateOf("")
        val games = mutableStateOf(emptyList<GameInfo>())

        syncAndScanGames(gamesDir, status, games)

        // Only the prefix is fixed, since the reason after it comes from the failure; the full
        // status is printed if the assertion fails.
        assertTrue(status.value.startsWith("Sync failed: Google Drive is not set up: "), status.value)
        // No games appear when the sync fails.
        assertEquals(emptyList<GameInfo>(), games.value)
    }
}
