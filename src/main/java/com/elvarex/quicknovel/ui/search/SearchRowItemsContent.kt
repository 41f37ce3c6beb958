/*
 * Renders one row entry as a SearchResponseItem fixed at 120 dp wide. It casts the item at the
 * index to ImmutableSearchResponse and passes the shared search action.
 */
package com.elvarex.quicknovel.ui.search

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.elvarex.quicknovel.ui.common.ImmutableSearchResponse
import com.elvarex.quicknovel.ui.common.SearchResponseItem

private class SearchRowItemsContent(
    private val items: List<Any?>,
    private val searchAction: (Any?) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Items that are not ImmutableSearchResponse, including null, make the cast throw.
        SearchResponseItem(
            items[index] as ImmutableSearchResponse,
            searchAction,
            Modifier.width(120.dp))
    }
}
