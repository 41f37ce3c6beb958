/*
 * Draws one grid cell by reading the Int id at index i in items, looking up its response in
 * state.data, and showing it as a SearchResponseRow with the grid's item animation.
 */
package com.elvarex.quicknovel.ui.common

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class SearchListRowStateItem(
    private val items: List<Any?>,
    private val state: ImmutableSearchList,
    private val searchAction: (SearchResponseAction) -> Unit
) {
    /**
     * Throws ClassCastException if items[i] is not an Int, and NullPointerException if state.data
     * has no entry for that id.
     */
    @Composable
    fun invoke(
        scope: LazyGridItemScope,
        i: Int
    ) {
        // items holds ids that are resolved through the state's data
        val item = state.data[(items[i] as Int)]!!
        SearchResponseRow(
            item = item,
            searchAction = searchAction,
            modifier = with(scope) { Modifier.animateItem() }
        )
    }
}
