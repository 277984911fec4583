package com.alsalor.volleyeditor

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.math.abs
import kotlin.math.round
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/**
 * Reads and writes the project JSON sidecar. All access is funneled through a single mutex
 * so only one coroutine touches the on-disk file at a time.
 *
 * Safety contract: the sidecar is never overwritten with a
 * blank project. If [path] exists but cannot be parsed, [loadError] is set and the store is
 * read-only until the file is restored.
 */
class SidecarStore(val path: File) {
    private val mutex = Mutex()
    private val json = Json {
        ignoreUnknownKeys = true   // don't fail on unknown fields
        prettyPrint = true
        coerceInputValues = true   // unknown enum values fall back to defaults
    }

    /** Current project state. Mutate it via [ensureClip], then call [save]. */
    var project: Project = Project()
        private set

    /** Non-null when an existing sidecar failed to load; the file must not be rewritten. */
    var loadError: String? = null
        private set

    private var backedUp = false

    init {
        if (path.exists()) {
            try {
                project = json.decodeFromString<Project>(path.readText())
                // Entries named output.mp4 are dropped on load, so they are left out of the next
                // save.
                project.clips.removeAll { it.filename == "output.mp4" }
            } catch (e: Exception) {
                loadError = "${path.name} could not be read (${e.message}); it will not be changed."
                e.printStackTrace()
            }
        }
    }

    /** Persists the current [project] state to disk. Respects the safety contract. */
    suspend fun save() {
        mutex.withLock {
            // After a failed load, save does nothing, so an unreadable sidecar is never replaced
            // by the default project.
            if (loadError != null) return@withLock
            // The backup is taken once per store, before the first write, and an existing .bak is
            // never overwritten.
            if (!backedUp && path.isFile) {
                val bak = File(path.parentFile, path.name + ".bak")
                if (!bak.exists()) {
                    Files.copy(path.toPath(), bak.toPath())
                }
                backedUp = true
            }
            // Serialize to .tmp, then move over the target.
            val content = json.encodeToString(Project.serializer(), project)
            val tmp = File(path.parentFile, path.name + ".tmp")
            // Writing to a sibling .tmp keeps the move on the same directory, so a crash mid-write
            // leaves the old sidecar whole.
            tmp.writeText(content)
            Files.move(
                tmp.toPath(), path.toPath(),
                StandardCopyOption.REPLACE_EXISTING
            )
        }
    }

    /**
     * Atomically returns the [ClipState] for [filename], creating it with defaults if new.
     * Seeds natural starting pois by scaling canonical times (x2, duration-y2)
     * linearly for unusual clip lengths, and defaults order
     * to max(order)+1. Does NOT call [save].
     */
    suspend fun ensureClip(filename: String, duration: Double?): ClipState {
        return mutex.withLock {
            val existing = project.clips.firstOrNull { it.filename == filename }
            if (existing != null) {
                return@withLock existing
            }

            // New clip: create with natural defaults.
            val nextOrder = (project.clips.maxOfOrNull { it.order } ?: 0) + 1
            val seedPois = mutableListOf<Double>()

            // A null, zero or negative duration seeds no points, so the clip starts with an empty
            // pois list.
            if (duration != null && duration > 0) {
                val x2 = project.defaults.x2
                val y2 = project.defaults.y2
                val expectedDur = x2 + y2

                // Within one second of x2 + y2 a single point at x2 is seeded; e.g. x2=3, y2=4,
                // duration 7.8 gives [3.0].
                if (abs(duration - expectedDur) <= 1.0) {
                    // Clip length matches expected (±1s): use canonical x2.
                    seedPois.add(round3(x2))
                } else if (duration > expectedDur + 1.0) {
                    // Clip is longer: use x2 and duration − y2.
                    seedPois.add(round3(x2))
                    seedPois.add(round3(duration - y2))
                } else {
                    // Clip is shorter or unusual: scale x2 proportionally.
                    seedPois.add(round3(duration * (x2 / expectedDur)))
                }
            }

            val newClip = ClipState(
                filename = filename,
                pois = seedPois,
                order = nextOrder
            )
            project.clips.add(newClip)
            newClip
        }
    }

    /**
     * Calls [ensureClip] then [save]. Convenience for callers that need the clip
     * persisted immediately.
     */
    suspend fun ensureClipAndSave(filename: String, duration: Double?): ClipState {
        // The clip is added under the lock, but save takes the lock again separately, so another
        // call may change the project in between.
        val clip = ensureClip(filename, duration)
        save()
        return clip
    }

    /**
     * Rounds to three decimals (milliseconds), e.g. 1.23456 becomes 1.235.
     */
    private fun round3(v: Double) = round(v * 1000.0) / 1000.0
}
