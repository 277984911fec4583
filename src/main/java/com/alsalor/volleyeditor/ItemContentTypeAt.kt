package com.alsalor.volleyeditor

/** Looks up the content type of the item at the given index. */
internal class ItemContentTypeAt(
    private val contentType: (GameInfo) -> Any?,
    private val items: List<GameInfo>,
) : (Int) -> Any? {
    /**
     * The index must be inside the items list that was captured when this was built.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
