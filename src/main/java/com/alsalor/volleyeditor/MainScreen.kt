/*
 * Lays out the main window as a fixed-width side column and a right-hand pane. The side column
 * holds a Drive sync key, its status line and the game list; the pane shows the editor for the
 * chosen game or a prompt. Three pieces of remembered state tie these together: the selected game,
 * the list of games and the sync status text. The sync key launches syncAndScanGames on this
 * composition's coroutine scope. That call writes the status and the refreshed list back into the
 * same state, so the column recomposes with its results.
 */
package com.alsalor.volleyeditor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alsalor.volleydesign.ui.Cam
import com.alsalor.volleydesign.ui.MetalKey
import com.alsalor.volleydesign.ui.appTypography
import kotlinx.coroutines.launch

@Composable
internal fun MainScreen() {
    // Starts as null, so the right pane shows the prompt until a game is picked.
    val selectedGame = remember {
        mutableStateOf<GameInfo?>(null)
    }
    val gamesDir = Library.gamesDir
    // remember keeps the first scan, so the folder is read once on first composition; later
    // changes on disk appear only when a sync replaces the list.
    val games = remember {
        mutableStateOf<List<GameInfo>>(Library.scanGames(gamesDir))
    }
    // An empty string means no status line is drawn, as the check below shows.
    val syncStatus = remember {
        mutableStateOf("")
    }
    val coroutineScope = rememberCoroutineScope()
    Row(modifier = Modifier.fillMaxSize().background(Cam.body)) {
        Column(modifier = Modifier.width(250.dp).fillMaxHeight().background(Cam.bodyHi).padding(16.dp)) {
            MetalKey("Sync with Google Drive", {
                // Setting the status before launching makes the text appear at once, ahead of any
                // work in the coroutine; each press launches a new coroutine.
                syncStatus.value = "Starting sync..."
                // The scope belongs to this composition, so the sync coroutine is cancelled if
                // MainScreen leaves it.
                coroutineScope.launch {
                    syncAndScanGames(gamesDir, syncStatus, games)
                }
            }, Modifier.fillMaxWidth().height(40.dp))
            val status = syncStatus.value
            if (status.isNotEmpty()) {
                Text(
                    text = status,
                    color = Cam.lampGreen,
                    style = appTypography.bodySmall,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text(text = "GAMES", color = Cam.brass, style = appTypography.labelLarge)
            Spacer(modifier = Modifier.height(16.dp))
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The list is read inside the lazy content, so a new list from a sync recomposes
                // the items.
                val gameList = games.value
                // Lazy list keys must be unique, and here each key is taken from a game's name.
                items(
                    count = gameList.size,
                    key = ItemKeyAt({ it.name }, gameList),
                    contentType = ItemContentTypeAt(NullContentType(), gameList),
                ) { index ->
                    GameItemContent(gameList, selectedGame)(this, index)
                }
            }
        }

        // weight(1f) gives this pane all the width left after the 250 dp column.
        Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
            val info = selectedGame.value
            if (info != null) {
                EditorPane(info)
            } else {
                Box(modifier = Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
                    Text(text = "Select a game to edit", color = Cam.creamDim, style = appTypography.headlineSmall)
                }
            }
        }
    }
}
