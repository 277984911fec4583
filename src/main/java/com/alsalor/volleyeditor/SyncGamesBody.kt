/*
 * Mirrors the phone's uploads from Google Drive into a local games folder: each subfolder of a
 * matching root folder is a game, and each of its regular files is downloaded into a local
 * directory of the same name. Files already present are skipped, so repeated syncs fetch only new
 * ones, and all progress goes to onProgress.
 */
package com.alsalor.volleyeditor

import com.google.api.services.drive.Drive

import java.io.File

suspend fun syncGamesBody(onProgress: (String) -> Unit, localGamesDir: File) {
    try {
        val drive: Drive = DriveService.getDriveService(onProgress)

        onProgress("Searching for the phone's uploads...")
        val found = drive.files().list()
            .setQ("name='${DriveService.ROOT_FOLDER}' and mimeType='${DriveService.FOLDER_MIME}' and trashed=false")
            .setSpaces("drive")
            .setFields("files(id, name)")
            .execute()
            .files
        // A null file list from the API is treated as no matches.
        val roots = found ?: emptyList()
        if (roots.isEmpty()) {
            onProgress("No VolleyRecorder folder in Google Drive (the phone app creates it on its first upload).")
            return
        }

        var downloaded = 0
        for (root in roots) {
            // Each subfolder of the root is one game, with its files inside.
            for (game in DriveService.children(drive, root.id)) {
                if (game.mimeType != DriveService.FOLDER_MIME) continue
                // Games whose name safeName maps to null are skipped entirely.
                val gameName = DriveService.safeName(game.name) ?: continue
                val gameDir = File(localGamesDir, gameName)
                gameDir.mkdirs()

                for (file in DriveService.children(drive, game.id)) {
                    if (file.mimeType == DriveService.FOLDER_MIME) continue
                    if (file.mimeType?.startsWith("application/vnd.google-apps.") == true) continue // skip Google Workspace documents
                    val name = DriveService.safeName(file.name) ?: continue
                    val localOut = File(gameDir, name)
                    // Existence is the only check, so a changed remote file with the same name is
                    // not fetched again.
                    if (!localOut.exists()) {
                        onProgress("Downloading $name to $gameName...")
                        DriveService.downloadGameVideo(drive, file.id, localOut)
                        downloaded++
                    }
                }
            }
        }
        onProgress("Sync complete: $downloaded file(s) downloaded.")
    } catch (e: Exception) {
        e.printStackTrace()
        onProgress("Sync failed: ${e.message}")
    }
}
