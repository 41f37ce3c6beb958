/*
 * Turns a grid index into a content type by passing items[index] to the contentType selector.
 */
package com.elvarex.quicknovel.ui.common

class SearchListRowStateContentTypes(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
