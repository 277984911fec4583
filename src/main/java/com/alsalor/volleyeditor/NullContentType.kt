package com.alsalor.volleyeditor

/** Default items contentType: null for every row. */
internal class NullContentType : (Any?) -> Nothing? {
    /**
     * Returning null puts every row in one shared content type.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
