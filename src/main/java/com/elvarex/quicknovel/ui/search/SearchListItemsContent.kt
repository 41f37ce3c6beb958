/*
 * Renders one list entry by passing the item at the index, with the search action, to SearchRow.
 */
package com.elvarex.quicknovel.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class SearchListItemsContent(
    private val items: List<Any?>,
    private val searchAction: (Any?) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // An item that is not a SearchRow, or null, makes the cast throw.
        SearchRow(items[index] as SearchRow, searchAction)
    }
}
