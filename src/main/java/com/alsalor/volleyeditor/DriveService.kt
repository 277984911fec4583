package com.alsalor.volleyeditor

import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.util.store.FileDataStoreFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.FileList
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

object DriveService {
    private const val APPLICATION_NAME = "Blue Volley Video"
    private val JSON_FACTORY = GsonFactory.getDefaultInstance()
    private val SCOPES = listOf(DriveScopes.DRIVE_FILE)
    /**
     * The tokens directory is tied to the DRIVE_FILE scope; tokens granted for other scopes are
     * kept in a separate place.
     */
    private val TOKENS_DIRECTORY = File(System.getProperty("user.home"), ".volley_editor_tokens_drive_file")

    /** Where the OAuth client file lives unless `$VOLLEY_EDITOR_CREDENTIALS` overrides it. */
    fun credentialsFile(): File =
        System.getenv("VOLLEY_EDITOR_CREDENTIALS")?.takeIf { it.isNotBlank() }?.let { File(it) }
            ?: File(System.getProperty("user.home"), ".config/volley-editor/credentials.json")

    suspend fun getDriveService(onProgress: (String) -> Unit): Drive = withContext(Dispatchers.IO) {
        onProgress("Initializing Google Sign-In...")
        val httpTransport = GoogleNetHttpTransport.newTrustedTransport()
        val file = credentialsFile()
        if (!file.isFile) {
            throw Exception("Google Drive is not set up: put the OAuth client file at ${file.path} (or set VOLLEY_EDITOR_CREDENTIALS)")
        }
        // The reader is closed by use once the client secrets are parsed.
        val clientSecrets = file.inputStream().reader().use { GoogleClientSecrets.load(JSON_FACTORY, it) }
        
        onProgress("Waiting for browser authorization...")
        val flow = GoogleAuthorizationCodeFlow.Builder(
            httpTransport, JSON_FACTORY, clientSecrets, SCOPES
        )
            .setDataStoreFactory(FileDataStoreFactory(TOKENS_DIRECTORY))
            .setAccessType("offline")
            .build()
            
        // Loopback receiver on a fixed port for the OAuth redirect
        val receiver = LocalServerReceiver.Builder()
            .setHost("127.0.0.1")
            .setPort(8888)
            .build()

        // Tokens stored under TOKENS_DIRECTORY for "user" are reused, so the browser prompt only
        // appears when no valid token is stored.
        val credential = AuthorizationCodeInstalledApp(flow, receiver).authorize("user")
        Drive.Builder(httpTransport, JSON_FACTORY, credential)
            .setApplicationName(APPLICATION_NAME)
            .build()
    }

    /**
     * Stream a game's final video to [destFile]. Downloads into a hidden `.part` file in the same
     * directory and only renames it into place once the transfer completes, so a cancelled or failed
     * download never leaves a truncated `.mp4` behind.
     */
    suspend fun downloadGameVideo(drive: Drive, fileId: String, destFile: File) = withContext(Dispatchers.IO) {
        // Keeping the temp file beside destFile puts it on the same filesystem, so renameTo is a
        // move in place rather than a copy.
        val part = File(destFile.parentFile, ".${destFile.name}.part")
        try {
            part.outputStream().use { drive.files().get(fileId).executeMediaAndDownloadTo(it) }
            // renameTo reports failure only through its return value, so it must be checked to
            // avoid silently losing the download.
            if (!part.renameTo(destFile)) {
                throw Exception("could not move ${part.name} into place")
            }
        } finally {
            // On success the rename has already moved the part file away and this delete does
            // nothing; on failure it removes the partial download.
            part.delete()
        }
    }

    // These names come from Google Drive and are joined onto `localGamesDir` to build
    // file paths, so a crafted file name cannot be allowed to escape the games/ directory
    // (e.g. "../../x.mp4") or hide behind a leading dot. Anything that isn't a plain, single,
    // non-hidden path component is rejected.
    internal fun safeName(name: String?): String? {
        name ?: return null
        // A leading dot is rejected so a Drive name can never collide with the hidden ".part"
        // download files.
        if (name.isBlank() || name == "." || name == ".." || name.startsWith(".") ||
            name.contains('/') || name.contains('\\') || name.contains(':') || name.any { it.isISOControl() }
        ) return null
        return name
    }

    // MARK: - Drive mirroring
    //
    // Folder layout:  VolleyRecorder/<SHORT_GAME_ID>/<parts...>/<VIDEO>
    //   - app folder  VolleyRecorder                 = ROOT_FOLDER
    //   - game folder <SHORT_GAME_ID>                = the unique identifier of a game (its final video)
    //   - part folder <part name>                    = any number of subfolders inside a game
    //   - final video <VIDEO>                        = the game's ".mp4"
    internal const val ROOT_FOLDER = "VolleyRecorder"
    internal const val FOLDER_MIME = "application/vnd.google-apps.folder"

    /** All children of [parentId], following every page. */
    internal fun children(drive: Drive, parentId: String): List<com.google.api.services.drive.model.File> {
        val out = mutableListOf<com.google.api.services.drive.model.File>()
        var page: String? = null
        // Drive returns at most one page per call, so the loop runs until nextPageToken is null to
        // gather every child.
        do {
            val r: FileList = drive.files().list()
                .setQ("'$parentId' in parents and trashed=false")
                .setSpaces("drive")
                .setFields("nextPageToken, files(id, name, mimeType, size)")
                .setPageSize(1000)
                .setPageToken(page)
                .execute()
            // A page with no files can come back as null, which is treated as empty.
            out += r.files ?: emptyList()
            page = r.nextPageToken
        } while (page != null)
        return out
    }

    /**
     * Mirror Drive into [localGamesDir]: each game folder's single ".mp4" is downloaded to
     * `games/<shortId>.mp4`. Any part folders are ignored entirely.
     *
     * Incremental — a file that already exists locally with the same byte size as its Drive copy is
     * skipped, so re-running only transfers what changed. Local files that no longer exist on Drive
     * are left untouched (non-destructive).
     */
    suspend fun syncGames(localGamesDir: File, onProgress: (String) -> Unit) = withContext(Dispatchers.IO) {
        localGamesDir.mkdirs()
        onProgress("Connecting to Google Drive…")
        val drive = getDriveService(onProgress)

        onProgress("Connecting to Drive folder…")
        // Only the first folder named ROOT_FOLDER in My Drive is used if several share the name.
        val rootId = children(drive, "root")
            .firstOrNull { it.mimeType == FOLDER_MIME && it.name == ROOT_FOLDER }?.id
            ?: throw Exception("No \"$ROOT_FOLDER\" folder found in your Google Drive")

        // Sorting by name makes the download order and the failure list deterministic between
        // runs.
        val gameFolders = children(drive, rootId)
            .filter { it.mimeType == FOLDER_MIME }
            .sortedBy { it.name ?: "" }

        // Both a failed download and an unsafe name are collected here, so the per-game loop
        // carries on and the final summary reports it.
        val failed = mutableListOf<String>()

        for (gf in gameFolders) {
            // An unsafe game folder name is recorded and skipped, so one bad name never stops the
            // remaining games from syncing.
            val shortId = safeName(gf.name) ?: run { failed += gf.name ?: "?"; continue }

            // List one level deep. A game may hold any number of part folders; we only ever mirror
            // its single final video and ignore the subfolders entirely.
            val entries = children(drive, gf.id)

            val video = entries.firstOrNull {
                // Only the text after the last dot is compared, so "a.tar.mp4" matches and a name
                // with no dot compares the whole name against "mp4".
                it.mimeType != FOLDER_MIME && it.name?.split('.')?.last()?.equals("mp4", ignoreCase = true) == true
            } ?: continue
            val name = safeName(video.name) ?: run { failed += "$shortId/${video.name ?: "?"}"; continue }

            val local = File(localGamesDir, "$shortId.mp4")
            val remoteSize = video.getSize()?.toLong() ?: -1L
            // Size equality is the only freshness check: a same-size local file is kept even if
            // its content differs, and a missing Drive size (-1) always forces a download.
            if (local.isFile && remoteSize >= 0 && local.length() == remoteSize) continue   // already mirrored

            onProgress("Downloading $shortId → $name")
            // runCatching keeps one failed download from aborting the loop; the failure is only
            // reported in the final summary. A cancellation is passed on, so the sync stops.
            runCatching { downloadGameVideo(drive, video.id, local) }
                .onFailure { if (it is CancellationException) throw it; failed += "$shortId/$name" }
        }

        onProgress(
            if (failed.isEmpty()) "Google Drive sync complete."
            else "Synced with ${failed.size} failure(s): ${failed.joinToString()}"
        )
    }
}
