/*
 * Serializable project with version 2 by default, shared Defaults and a mutable list of clips.
 */
package com.alsalor.volleyeditor

import kotlinx.serialization.Serializable

@Serializable
data class Project(
    val version: Int = 2,
    val defaults: Defaults = Defaults(),
    val clips: MutableList<ClipState> = mutableListOf()
)
