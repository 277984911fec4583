/*
 * Draws a labelled push button in the camera look, taking its colours from Cam and its text style
 * from the shared appTypography, and hands the click straight to the caller.
 */
package com.alsalor.volleydesign.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A brass key with its label in dark ink; it darkens while pressed. */
@Composable
fun MetalKey(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // PaddingValues with only horizontal set leaves the vertical padding at zero, so the label's
    // vertical room comes from the button's size or the caller's modifier.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(6.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Cam.brass, contentColor = Cam.bodyLo),
        contentPadding = PaddingValues(horizontal = 8.dp),
    ) {
        // The same labelLarge style that MainScreen uses for its GAMES heading.
        Text(label, style = appTypography.labelLarge)
    }
}
