/*
 * Runs the sync, passing each status message into syncStatus, and only then rescans gamesDir and
 * publishes the games.
 */
package com.alsalor.volleyeditor

import androidx.compose.runtime.MutableState
import java.io.File

suspend fun syncAndScanGames(
    gamesDir: File,
    syncStatus: MutableState<String>,
    games: MutableState<List<GameInfo>>,
) {
    syncGamesBody({ syncStatus.value = it }, gamesDir)
    games.value = Library.scanGames(gamesDir)
}
