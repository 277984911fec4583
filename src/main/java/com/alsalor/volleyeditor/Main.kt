/*
 * Starts the desktop application from MainWindow.window; App wraps MainScreen in VolleyTheme.
 */
package com.alsalor.volleyeditor

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.application
import com.alsalor.volleydesign.ui.VolleyTheme

@Composable
fun App() {
    VolleyTheme {
        MainScreen()
    }
}

fun main() = application(content = MainWindow.window)
