package com.alsalor.volleydesign.ui

import androidx.compose.ui.graphics.Color

/** The camera palette: a dark body in three shades, the glass behind the video, brass and cream. */
object Cam {
    val body = Color(0xFF1C2530)
    val bodyHi = Color(0xFF2B3746)
    val bodyLo = Color(0xFF10161D)
    val glass = Color(0xFF05080B)
    val brass = Color(0xFFC9A43A)
    val cream = Color(0xFFF4ECD6)
    // Dimmer than cream, so the selected game stands out, yet still readable on bodyHi.
    val creamDim = Color(0xFFA29C8C)
    /**
     * Used for the sync status text in the side column of the main screen.
     */
    val lampGreen = Color(0xFF74E07E)
}
