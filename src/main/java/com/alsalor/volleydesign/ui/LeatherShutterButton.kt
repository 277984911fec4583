package com.alsalor.volleydesign.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color

private val leather = Color(0xFF8A5530)

/** A round shutter button: leather brown when on, the dark body shade when off. */
@Composable
fun LeatherShutterButton(isOn: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Clip comes before background and clickable, so both the fill and the press ripple stay
    // inside the circle.
    Box(modifier.clip(CircleShape).background(if (isOn) leather else Cam.bodyLo).clickable(onClick = onClick))
}
