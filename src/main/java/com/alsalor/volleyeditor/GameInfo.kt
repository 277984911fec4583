package com.alsalor.volleyeditor

import java.io.File

// --- Library model ---
data class GameInfo(
    val name: String,
    val videoPath: File,
    val jsonPath: File,
    val durationSec: Double
)
