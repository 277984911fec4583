/*
 * Holds the composable lambdas for the app window and a game list screen. window opens a 1200 by
 * 800 dp window whose close request exits the application and whose content, windowContent,
 * renders App(). gameListScreen keeps the selection, game list and sync status in remembered
 * state. It starts a sync and scan when first composed or when gamesDir changes, and lists games
 * by index through the key and content-type helpers.
 */
package com.alsalor.volleyeditor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState

internal object MainWindow {
    internal val gameListScreen: @Composable () -> Unit = {
        val selectedGame = remember { mutableStateOf<GameInfo?>(null) }
        val gamesDir = remember { Library.gamesDir }
        val games = remember { mutableStateOf<List<GameInfo>>(emptyList()) }
        val syncStatus = remember { mutableStateOf("") }
        // Sync from Drive, then rescan the local games folder
        LaunchedEffect(gamesDir) { syncAndScanGames(gamesDir, syncStatus, games) }
        Column {
            // Stays empty until the sync reports its first status.
            Text(syncStatus.value)
            LazyColumn {
                // Reading games.value here means the rows rebuild once the scan replaces the list.
                val items = games.value
                // Keys must be unique within the list, so every game name must differ from the
                // others.
                items(
                    count = items.size,
                    key = ItemKeyAt({ it.name }, items),
                    contentType = ItemContentTypeAt(NullContentType(), items),
                ) { index -> GameItemContent(items, selectedGame)(this, index) }
            }
        }
    }

    internal val windowContent: @Composable FrameWindowScope.() -> Unit = {
        App()
    }

    internal val window: @Composable ApplicationScope.() -> Unit = {
        Window(
            onCloseRequest = this::exitApplication,
            state = rememberWindowState(size = DpSize(1200.dp, 800.dp)),
            title = "Blue Volley Video",
            content = windowContent,
        )
    }
}
