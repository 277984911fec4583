/*
 * Lists games under a base folder; every subdirectory that contains game.mp4 yields a GameInfo
 * named after that folder.
 */
package com.alsalor.volleyeditor

import java.io.File

object Library {
    /** The local games folder, ~/volley_games. */
    val gamesDir: File get() = File(System.getProperty("user.home"), "volley_games")

    fun scanGames(baseDir: File): List<GameInfo> {
        val out = mutableListOf<GameInfo>()
        if (!baseDir.exists()) return out
        val dirs = baseDir.listFiles { f -> f.isDirectory } ?: emptyArray()
        for (d in dirs) {
            val mp4 = File(d, "game.mp4")
            if (mp4.exists()) {
                val json = File(d, "clips.json")
                // The clips.json path is recorded even when that file is absent, and the duration
                // stays 0.0.
                out += GameInfo(d.name, mp4, json, 0.0)
            }
        }
        return out
    }
}
