/*
 * Checks that App lists the game folders found in the games folder when it starts. The test builds
 * volley_games in a temporary home and points user.home at it before composing App.
 */
package com.alsalor.volleyeditor

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import java.io.File
import kotlin.io.path.createTempDirectory
import org.junit.jupiter.api.Test

@OptIn(ExperimentalTestApi::class)
class AppStartTest {
    @Test
    fun appListsTheGamesOfTheGamesFolder() {
        val home = createTempDirectory("home").toFile()
        for (game in listOf("alpha", "bravo")) {
            File(home, "volley_games/$game").mkdirs()
            File(home, "volley_games/$game/game.mp4").writeText("")
        }
        // This folder has no game.mp4, and the list must leave it out.
        File(home, "volley_games/notes").mkdirs()
        // This is set before runComposeUiTest because the games are scanned on first composition.
        System.setProperty("user.home", home.path)

        runComposeUiTest {
            setContent { App() }
            onNodeWithText("alpha").assertExists()
            onNodeWithText("bravo").assertExists()
            onNodeWithText("notes").assertDoesNotExist()
            // No game is selected at start, so the prompt shows.
            onNodeWithText("Select a game to edit").assertExists()
        }
    }
}
