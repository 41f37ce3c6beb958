/*
 * Draws a search result either as a fixed-height rounded card or as a full-width list row. Both
 * send a Click with the item when tapped and take their colours from the current theme.
 */
package com.elvarex.quicknovel.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elvarex.quicknovel.compose.CloudStreamTheme
import com.elvarex.quicknovel.compose.rounded

/** A result as a card; tapping it sends [SearchResponseAction.Click]. */
@Composable
fun SearchResponseItem(
    item: ImmutableSearchResponse,
    searchAction: (SearchResponseAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clip comes before the background and clickable, so both the fill and the ripple keep the
    // rounded shape; wrapContentSize then centres the padded text in the 160 dp card.
    Text(
        text = item.name,
        modifier = modifier
            .height(160.dp)
            .rounded()
            .background(CloudStreamTheme.colors.surfaceContainer)
            .clickable { searchAction(SearchResponseAction.Click(item)) }
            .wrapContentSize()
            .padding(8.dp),
        color = CloudStreamTheme.colors.onBackground,
        textAlign = TextAlign.Center,
    )
}

/** A result as a line of a list. */
@Composable
fun SearchResponseRow(
    item: ImmutableSearchResponse,
    searchAction: (SearchResponseAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // clickable comes before padding, so the whole padded row takes taps, not only the text.
    Text(
        text = item.name,
        modifier = modifier
            .fillMaxWidth()
            .clickable { searchAction(SearchResponseAction.Click(item)) }
            .padding(16.dp),
        color = CloudStreamTheme.colors.onBackground,
    )
}
