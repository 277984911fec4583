/*
 * Wraps app content in a dark Material3 theme built from the Cam palette and the shared
 * typography.
 */
package com.alsalor.volleydesign.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/** The one text style set of the app. */
val appTypography = Typography()

/**
 * Brass is primary with bodyLo text on it, and cream text sits on the body background and on
 * bodyHi surfaces; scheme roles not set here keep the darkColorScheme defaults.
 */
@Composable
fun VolleyTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Cam.brass,
            onPrimary = Cam.bodyLo,
            background = Cam.body,
            onBackground = Cam.cream,
            surface = Cam.bodyHi,
            onSurface = Cam.cream,
        ),
        typography = appTypography,
        content = content,
    )
}
