/*
 * Draws one game's name as a full-width clickable text row in a lazy list, picking the game by
 * index from a shared list. Clicking writes that game into the shared selection state, and every
 * row reads that state, so the selected row shows cream and the rest dim.
 */
package com.alsalor.volleyeditor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alsalor.volleydesign.ui.Cam
import com.alsalor.volleydesign.ui.appTypography

/** Row for one game in the list; clicking it selects the game. */
internal class GameItemContent(
    private val items: List<GameInfo>,
    private val selectedGame: MutableState<GameInfo?>,
) {
    /**
     * scope only matches the item lambda's receiver and is never read.
     */
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items, or the lookup throws.
        val game = items[index]
        // clickable comes before padding, so the vertical padding is part of the clickable area.
        Text(
            text = game.name,
            style = appTypography.titleMedium,
            color = if (selectedGame.value == game) Cam.cream else Cam.creamDim,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { selectedGame.value = game }
                .padding(vertical = 8.dp),
        )
    }
}
