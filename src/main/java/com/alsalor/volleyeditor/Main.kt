package com.alsalor.volleyeditor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.window.application
import com.alsalor.volleydesign.ui.VolleyTheme

@Composable
fun App() {
    VolleyTheme {
        ComposableSingletonsMainKt1(currentComposer, 0)
    }
}

/**
 * Closing the window exits the whole application.
 */
fun main() = application(content = MainWindow.window)
