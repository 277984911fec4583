package com.alsalor.volleyeditor

/** Looks up the key of the item at the given index. */
internal class ItemKeyAt(
    private val key: (GameInfo) -> Any,
    private val items: List<GameInfo>,
) : (Int) -> Any {
    /**
     * Keys come from the item's name, so two games with the same name give duplicate keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
