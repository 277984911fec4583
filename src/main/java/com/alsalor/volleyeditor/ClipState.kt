/*
 * Immutable serializable record for one file name, with two lists of numbers, an ordering value,
 * an enabled flag and nullable optional settings.
 */
package com.alsalor.volleyeditor

import kotlinx.serialization.Serializable

/**
 * When decoding, only filename is required; any other missing field takes the default shown here.
 */
@Serializable
data class ClipState(
    val filename: String,
    val pois: List<Double> = emptyList(),
    val clicks: List<Double> = emptyList(),
    val order: Int = 0,
    val enabled: Boolean = true,
    val label_override: String? = null,
    val x2: Double? = null,
    val y2: Double? = null,
    val x3: Double? = null,
    val y3: Double? = null,
    val slow_mo: Boolean? = null,
    val show_label: Boolean? = null,
    val audio_gain_db: Double? = null
)
