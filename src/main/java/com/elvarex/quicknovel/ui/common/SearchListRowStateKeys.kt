/*
 * Turns a grid index into a non-null key by passing items[index] to the key selector.
 */
package com.elvarex.quicknovel.ui.common

class SearchListRowStateKeys(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key(items[index])
}
