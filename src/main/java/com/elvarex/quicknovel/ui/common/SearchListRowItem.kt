/*
 * Draws one grid cell: it takes the entry at index i in items and shows it as a SearchResponseRow,
 * with the grid's item animation as its modifier.
 */
package com.elvarex.quicknovel.ui.common

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class SearchListRowItem(
    private val items: List<Any?>,
    private val searchAction: (SearchResponseAction) -> Unit
) {
    @Composable
    fun invoke(
        scope: LazyGridItemScope,
        i: Int
    ) {
        // Throws ClassCastException if the entry at i is not an ImmutableSearchResponse.
        val item = items[i] as ImmutableSearchResponse
        SearchResponseRow(
            item = item,
            searchAction = searchAction,
            modifier = with(scope) { Modifier.animateItem() }
        )
    }
}
