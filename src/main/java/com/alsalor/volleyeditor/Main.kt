package com.alsalor.volleyeditor

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.alsalor.volleydesign.ui.VolleyTheme

@Composable
fun App() {
    // The theme currently wraps no content.
    VolleyTheme {
    }
}

/**
 * Closing the window exits the whole application.
 */
fun main() = application {
    Window(
        onCloseRequest = ::exitApplication,
        title = "VolleyEditor",
    ) {
        App()
    }
}
