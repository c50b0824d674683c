package com.mobile.soa

/**
 * Turns an item-based contentType function into an index-based one by passing it items[index].
 */
class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
)
    : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
