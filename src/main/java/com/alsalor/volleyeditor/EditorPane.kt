/*
 * Shows the editor for one game: a JavaFX video player, a timeline with a progress fill and
 * clickable point-of-interest markers, five-second seek buttons and a highlight export. Player
 * position and duration flow from JavaFX property listeners into Compose state, and the timeline
 * and buttons read that state. All state is remembered per game, so switching games resets the
 * player, times, clip and export status. When the player first reports a real duration, a clip
 * entry is created and saved in the sidecar store, which makes markers and export available.
 */
package com.alsalor.volleyeditor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alsalor.volleydesign.ui.appTypography
import com.alsalor.volleydesign.ui.Cam
import com.alsalor.volleydesign.ui.LeatherShutterButton
import com.alsalor.volleydesign.ui.MetalKey
import javafx.scene.media.MediaPlayer
import javafx.util.Duration
import kotlinx.coroutines.launch

@Composable
fun EditorPane(game: GameInfo) {
    val coroutineScope = rememberCoroutineScope()
    var mediaPlayer by remember(game) { mutableStateOf<MediaPlayer?>(null) }
    var currentTime by remember(game) { mutableStateOf(0.0) }
    // Starting at 1.0 keeps the timeline division finite before the media reports its length, and
    // the effect below reads 1.0 as "not yet known".
    var totalDuration by remember(game) { mutableStateOf(1.0) }
    
    // Sidecar Store
    val sidecarStore = remember(game) { SidecarStore(game.jsonPath) }
    // Local copy of the store's project, reassigned after the clip is created so it reflects the
    // saved entry.
    var project by remember(game) { mutableStateOf(sidecarStore.project) } 
    
    // Clip State
    val clipFile = game.videoPath.name
    
    // Clip entry for this video, created once the duration is known
    var currentClip by remember(game) { mutableStateOf<ClipState?>(null) }
    
    // Restarts whenever the duration changes, but the null check means only the first duration
    // above one second creates and saves the clip entry.
    LaunchedEffect(game, totalDuration) {
        if (totalDuration > 1.0 && currentClip == null) {
            currentClip = sidecarStore.ensureClipAndSave(clipFile, totalDuration)
            project = sidecarStore.project
        }
    }
    
    // The MutableState object itself is kept so it can be handed to exportHighlightsBody, which
    // can then update the status shown below from its coroutine; exportStatus reads and writes the
    // same state.
    val exportState = remember(game) { mutableStateOf("") }
    var exportStatus by exportState
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
    ) {
        Text(
            text = game.name.uppercase(),
            color = Cam.brass,
            style = appTypography.headlineMedium
        )
        
        Spacer(Modifier.height(16.dp))
        
        // Video Player Box
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(Cam.glass)
        ) {
            // The listeners push every JavaFX time and duration change into Compose state,
            // converted to seconds, which recomposes the timeline.
            VideoPlayer(
                videoFile = game.videoPath,
                modifier = Modifier.fillMaxSize(),
                onPlayerReady = { player ->
                    mediaPlayer = player
                    player.currentTimeProperty().addListener { _, _, newTime -> currentTime = newTime.toSeconds() }
                    player.media.durationProperty().addListener { _, _, newDur -> totalDuration = newDur.toSeconds() }
                }
            )
        }
        
        Spacer(Modifier.height(16.dp))
        
        // Timeline
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .background(Cam.bodyHi, RoundedCornerShape(4.dp))
                .clickable {  }
        ) {
            if (totalDuration > 0) {
                // Fraction of the bar to fill, for example 30s of 120s fills 0.25 of the width.
                val progress = (currentTime / totalDuration).toFloat()
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(progress)
                        .background(Cam.bodyLo.copy(alpha=0.5f), RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp))
                )
            }
            
            // POI values are positions in seconds, as the marker's seek call passes them to
            // Duration.seconds.
            currentClip?.pois?.forEach { tp ->
                 val x = (tp / totalDuration).toFloat()
                 // Markers that fall outside the clip, such as a POI at 130s in a 120s clip (x
                 // about 1.08), are not drawn.
                 if (x in 0.0f..1.0f) {
                     // The marker is offset by its fraction of the measured timeline width. For
                     // example, a POI at 30s of 120s sits a quarter of the way along.
                     Box(
                         modifier = Modifier
                            .align(Alignment.CenterStart)
                            .offset(x = maxWidth * x) 
                            .fillMaxHeight()
                            .width(6.dp)
                            .background(Cam.brass)
                            .clickable { mediaPlayer?.seek(Duration.seconds(tp)) }
                     )
                 }
            }
        }
        
        Spacer(Modifier.height(16.dp))
        
        // Controls
        Row(
            modifier = Modifier.fillMaxWidth().height(80.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            LeatherShutterButton(
                isOn = true,
                onClick = { mediaPlayer?.seek(Duration.seconds((currentTime - 5.0).coerceAtLeast(0.0))) },
                modifier = Modifier.size(64.dp)
            )
            Text("-5s", color = Cam.cream, style = appTypography.labelLarge)
            
            LeatherShutterButton(
                isOn = true,
                onClick = { mediaPlayer?.seek(Duration.seconds((currentTime + 5.0).coerceAtMost(totalDuration))) },
                modifier = Modifier.size(64.dp)
            )
            Text("+5s", color = Cam.cream, style = appTypography.labelLarge)
            
            // Takes the leftover width, pushing the export column to the right edge.
            Spacer(Modifier.weight(1f))
            
            Column(horizontalAlignment = Alignment.End) {
                MetalKey(
                    label = "Export Highlights",
                    onClick = {
                        val clip = currentClip ?: return@MetalKey
                        if (clip.pois.isEmpty()) exportStatus = "No POIs to export"
                        else {
                            exportStatus = "Exporting..."
                            // Runs in the pane's composition scope, so the export coroutine is
                            // cancelled if the pane leaves the composition.
                            coroutineScope.launch {
                                exportHighlightsBody(game, clip, exportState)
                            }
                        }
                    },
                    modifier = Modifier.width(200.dp).height(40.dp)
                )
                // The status line appears only once an export has been attempted and set a
                // message.
                if (exportStatus.isNotEmpty()) {
                    Text(exportStatus, color = Cam.lampGreen, style = appTypography.bodySmall)
                }
            }
        }
    }
}
