/*
 * Renders one grid cell from the item list and passes the shared search action along.
 */
package com.elvarex.quicknovel.ui.search

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.elvarex.quicknovel.MainAPI

private class SearchGridItemsContent(
    private val items: List<Any?>,
    private val searchAction: (Any?) -> Unit,
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // Items must be MainAPI; any other value or null makes the cast throw.
        MainAPIItem(
            items[index] as MainAPI,
            action = searchAction)
    }
}
