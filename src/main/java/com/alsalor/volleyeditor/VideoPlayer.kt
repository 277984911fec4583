package com.alsalor.volleyeditor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.graphics.Color
import java.io.File
import javafx.application.Platform
import javafx.embed.swing.JFXPanel
import javafx.scene.Scene
import javafx.scene.layout.StackPane
import javafx.scene.media.Media
import javafx.scene.media.MediaPlayer
import javafx.scene.media.MediaView
import javax.swing.SwingUtilities

/**
 * Plays [videoFile] in an embedded JavaFX [MediaView] hosted inside a Compose [SwingPanel].
 *
 * [onPlayerReady] is invoked once with the underlying [MediaPlayer].
 *
 * The player starts playing automatically and loops indefinitely. [videoFile] is used
 * as the key so switching to a different file re-creates the player; recomposing with the same
 * file keeps the current player.
 */
@Composable
fun VideoPlayer(
    videoFile: File,
    modifier: Modifier = Modifier,
    onPlayerReady: (MediaPlayer) -> Unit = {},
) {
    // One JFXPanel kept across recompositions.
    val jfxPanel = remember { JFXPanel() }

    DisposableEffect(videoFile) {
        // Written on the JavaFX thread and read in onDispose; stays null if disposal happens
        // before creation or creation throws.
        var mediaPlayer: MediaPlayer? = null

        // JavaFX objects must be created on the JavaFX application thread.
        SwingUtilities.invokeLater {
            Platform.runLater {
                @Suppress("TooGenericExceptionCaught")
                try {
                    val media = Media(videoFile.toURI().toString())
                    mediaPlayer = MediaPlayer(media).apply {
                        isAutoPlay = true
                        cycleCount = MediaPlayer.INDEFINITE
                    }
                    val mediaView = MediaView(mediaPlayer).apply {
                        isPreserveRatio = true
                    }
                    val root = StackPane(mediaView).apply {
                        style = "-fx-background-color: black;"
                    }
                    // Binding the fit size to the pane makes the video follow panel resizes while
                    // keeping its aspect ratio.
                    mediaView.fitWidthProperty().bind(root.widthProperty())
                    mediaView.fitHeightProperty().bind(root.heightProperty())
                    jfxPanel.scene = Scene(root)
                    onPlayerReady(mediaPlayer!!)
                } catch (e: Exception) {
                    // A file JavaFX cannot open leaves the panel black and onPlayerReady is never
                    // called.
                    e.printStackTrace()
                }
            }
        }

        onDispose {
            // Dispose also runs on the JavaFX thread, after the creation task queued earlier, so
            // it sees the player that task built.
            Platform.runLater {
                mediaPlayer?.dispose()
            }
        }
    }

    SwingPanel(
        background = Color.Black,
        factory = { jfxPanel },
        modifier = modifier,
    )
}
