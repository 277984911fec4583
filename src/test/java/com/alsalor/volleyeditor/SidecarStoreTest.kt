/*
 * Tests SidecarStore on a clips.json file in a fresh temporary directory. It checks how ensureClip
 * seeds POIs from a clip's length and orders new clips. It also checks that ensureClipAndSave
 * writes a file a new store reads back while keeping one backup of the earlier file. Finally, it
 * checks that a file which fails to parse is left untouched.
 */
package com.alsalor.volleyeditor

import java.io.File
import kotlin.io.path.createTempDirectory
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class SidecarStoreTest {
    private val dir = createTempDirectory("game").toFile()
    private val json = File(dir, "clips.json")

    @Test
    fun seedsPoisFromTheDefaultsAndOrdersNewClipsLast() = runBlocking {
        // The defaults are x2 = 10 and y2 = 5, so a clip of about 15 s is the expected length.
        json.writeText("""{"clips": [{"filename": "old.mp4", "pois": [1.0], "order": 4}]}""")
        val store = SidecarStore(json)
        val near = store.ensureClip("near.mp4", 15.5)
        // The expected POIs by length are: 15.5 s gives [10.0], 40 s gives [10.0, 35.0], 9 s gives
        // [6.0], and a missing or zero length gives none.
        assertEquals(listOf(10.0), near.pois)
        // Order 5 follows the existing clip's order of 4.
        assertEquals(5, near.order)
        assertEquals(listOf(10.0, 35.0), store.ensureClip("long.mp4", 40.0).pois)
        assertEquals(listOf(6.0), store.ensureClip("short.mp4", 9.0).pois)
        assertEquals(emptyList<Double>(), store.ensureClip("unknown.mp4", null).pois)
        assertEquals(emptyList<Double>(), store.ensureClip("empty.mp4", 0.0).pois)
        // A filename already present returns the same object, and the new length of 99.0 is
        // ignored.
        assertSame(near, store.ensureClip("near.mp4", 99.0))
    }

    @Test
    fun saveWritesWhatANewStoreReadsAndKeepsOneBackup() = runBlocking {
        val original = """{"clips": [{"filename": "old.mp4", "order": 1}, {"filename": "output.mp4"}]}"""
        json.writeText(original)
        val store = SidecarStore(json)
        store.ensureClipAndSave("game.mp4", 40.0)
        store.ensureClipAndSave("other.mp4", 15.0)

        val reread = SidecarStore(json).project.clips
        // The reread list leaves out output.mp4 even though the original file listed it.
        assertEquals(listOf("old.mp4", "game.mp4", "other.mp4"), reread.map { it.filename })
        assertEquals(listOf(10.0, 35.0), reread[1].pois)
        // After two saves the backup still holds the text first read, not the output of the first
        // save.
        assertEquals(original, File(dir, "clips.json.bak").readText())
        // No temporary or extra files remain in the directory.
        assertEquals(listOf("clips.json", "clips.json.bak"), dir.list()!!.sorted())
    }

    @Test
    fun anUnreadableSidecarIsNeverRewritten() = runBlocking {
        // The JSON is cut off partway, so parsing fails.
        val broken = """{"clips": [ {"filename": """.toByteArray()
        json.writeBytes(broken)
        val store = SidecarStore(json)
        assertNotNull(store.loadError)
        store.ensureClipAndSave("game.mp4", 40.0)
        // The file keeps its broken bytes and no backup is made.
        assertArrayEquals(broken, json.readBytes())
        assertFalse(File(dir, "clips.json.bak").exists())
    }
}
