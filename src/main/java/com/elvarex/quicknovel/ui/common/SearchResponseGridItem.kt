/*
 * Draws one grid cell as a SearchResponseItem. It reads the Int id at index i in items and looks
 * up the response for that id in state.data.
 */
package com.elvarex.quicknovel.ui.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class SearchResponseGridItem(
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
        // The cell uses the grid's item animation, fills the width of its column and takes the
        // height of its content.
        SearchResponseItem(
            item = item,
            searchAction = searchAction,
            modifier = with(scope) { Modifier.animateItem() }
                .fillMaxWidth()
                .wrapContentHeight()
        )
    }
}
