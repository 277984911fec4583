/*
 * Holds the editor's default settings as one serializable value, where any property missing from
 * decoded input takes its declared default.
 */
package com.alsalor.volleyeditor

import kotlinx.serialization.Serializable

/**
 * Property names, underscores included, are used unchanged as the serialized keys.
 */
@Serializable
data class Defaults(
    val x2: Double = 10.0,
    val y2: Double = 5.0,
    val x3: Double = 1.0,
    val y3: Double = 1.0,
    val slow_mo: Boolean = true,
    val show_label: Boolean = true,
    val audio_gain_db: Double = 0.0,          // dB offset
    val label_template: String = "Scene {n}",
    val output_fps: Int = 60,
    val game_name: String = "",
)
