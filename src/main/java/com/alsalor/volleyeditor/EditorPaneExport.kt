/*
 * Builds a highlight reel from a game video: each point of interest becomes a ten-second segment
 * rendered into an exports folder beside the video, and the segments that rendered are merged into
 * one file, with progress written to the shared status.
 */
package com.alsalor.volleyeditor

import androidx.compose.runtime.MutableState

import java.io.File

suspend fun exportHighlightsBody(game: GameInfo, clip: ClipState, exportStatus: MutableState<String>) {
    val outDir = File(game.videoPath.parentFile, "exports").apply { mkdirs() }
    val renderedClips = mutableListOf<File>()
    
    clip.pois.forEachIndexed { index, poi ->
        val outFile = File(outDir, "highlight_tmp_$index.mp4")
        val startT = (poi - 5.0).coerceAtLeast(0.0) // start 5 s before the point, clamped at 0
        // Failed renders are dropped, so the reel can hold fewer segments than there are points.
        val result = FFmpegOps.renderScene(game.videoPath, outFile, startT, 10.0)
        if (result.isSuccess) {
            renderedClips.add(outFile)
        }
    }
    
    if (renderedClips.isEmpty()) {
        exportStatus.value = "Failed to extract clips."
        return
    }

    exportStatus.value = "Merging ${renderedClips.size} clips..."
    val finalOutput = File(outDir, "highlights_reel.mp4")
    // Temporary segments are deleted after the merge whether it succeeded or not.
    val concatResult = FFmpegOps.concatClips(renderedClips, finalOutput)
    
    // Cleanup tmp clips
    renderedClips.forEach { it.delete() }

    if (concatResult.isSuccess) {
        exportStatus.value = "Exported reel to highlights_reel.mp4!"
    } else {
        exportStatus.value = "Failed to merge clips."
    }
}
