/*
 * Maps an index to the key of items[index]; an index outside the list throws.
 */
package com.mobile.soa

class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>
):Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
