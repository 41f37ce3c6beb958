/*
 * Shows one search row full screen as a single-column list of its results, with the row's name and
 * a close button on top. Each line is drawn and clicked through SearchListRowItem, which is given
 * action.
 */
package com.elvarex.quicknovel.ui.mainpage

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elvarex.quicknovel.R
import com.elvarex.quicknovel.ui.common.ImmutableSearchResponse
import com.elvarex.quicknovel.ui.common.SearchListRowContentTypes
import com.elvarex.quicknovel.ui.common.SearchListRowItem
import com.elvarex.quicknovel.ui.common.SearchListRowKeys
import com.elvarex.quicknovel.ui.common.SearchResponseAction
import com.elvarex.quicknovel.ui.search.SearchRow

/** All results of [row], a line each. */
@Composable
fun SearchResponseDialog(
    row: SearchRow,
    action: (SearchResponseAction) -> Unit,
    onDismiss: () -> Unit,
) {
    // usePlatformDefaultWidth = false drops the platform's dialog width limit, so the Surface
    // below can fill the whole screen.
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize()) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(row.name, Modifier.weight(1f).padding(10.dp), fontSize = 20.sp)
                    // The close button and a dismiss request from outside both go to onDismiss;
                    // hiding the dialog is left to the caller.
                    IconButton(onDismiss) { Icon(Icons.Filled.Close, stringResource(R.string.close)) }
                }
                val items = row.items
                // Rebuilt only when the result list or the action callback changes, not on every
                // recomposition.
                val item = remember(items, action) { SearchListRowItem(items, action) }
                LazyVerticalGrid(GridCells.Fixed(1)) {
                    // Keys are built from each response's randomUuid through SearchListRowKeys.
                    // contentType gives null for every item, so all lines share one type.
                    items(
                        items.size,
                        SearchListRowKeys({ (it as ImmutableSearchResponse).randomUuid }, items),
                        contentType = SearchListRowContentTypes({ null }, items),
                    ) { item.invoke(this, it) }
                }
            }
        }
    }
}
