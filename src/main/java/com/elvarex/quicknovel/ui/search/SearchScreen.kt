/*
 * Renders the search tab as a scaffold whose collapsing search bar sits over one of two views: a
 * grid of provider tiles, or a vertical list of per-provider result rows once a query is open. All
 * displayed state is read from HomeViewModelState, and every gesture is sent out as a HomeAction
 * through the single action callback. The same callback is passed down to ShowDialog, MainAPIItem
 * and SearchRow. The one direct write is in the provider dialog, which stores the chosen providers
 * in the preference store before reporting dismissal. state.isQueryOpen() drives the view switch,
 * the back handler and the leading icon together.
 */
package com.elvarex.quicknovel.ui.search

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.elvarex.quicknovel.MainAPI
import com.elvarex.quicknovel.R
import com.elvarex.quicknovel.compose.BaseSearchBar
import com.elvarex.quicknovel.compose.CloudStreamTheme
import com.elvarex.quicknovel.compose.MultiSelectDialog
import com.elvarex.quicknovel.compose.isLandscape
import com.elvarex.quicknovel.compose.ripple
import com.elvarex.quicknovel.compose.rounded
import com.elvarex.quicknovel.tachiyomi.AndroidPreferenceStore
import com.elvarex.quicknovel.ui.common.SearchResponseAction
import com.elvarex.quicknovel.ui.common.SearchResponseItem
import com.elvarex.quicknovel.ui.mainpage.SearchResponseDialog
import com.elvarex.quicknovel.ui.settings.searchProvidersList
import com.elvarex.quicknovel.util.Apis
import kotlinx.collections.immutable.ImmutableSet
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.collections.immutable.toPersistentSet

@Composable
fun SearchScreen(
    state: HomeViewModelState,
    action: (HomeAction) -> Unit,
) {
    // Called on every composition, but ShowDialog returns at once unless configuration is shown,
    // so the dialog only exists in composition while configuring.
    ShowDialog(state.filterLanguages, state.isConfigureShow(), action)

    // Back presses are intercepted only while a query is open, and then close the query instead of
    // leaving the screen. The lambda is remembered per action instance, so it is rebuilt only when
    // the callback changes.
    BackHandler(state.isQueryOpen(), remember(action) { { action(HomeAction.CloseQuery) } })
    // With enterAlways the bar hides on downward scroll and returns on any upward scroll. Its
    // nestedScrollConnection is attached to the Scaffold, so both the list and the grid drive it.
    val searchBarScrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()
    // Created outside the isQueryOpen branch, so the grid's scroll position stays remembered while
    // the result list is shown and is restored on return.
    val lazyGridState = rememberLazyGridState()
    // Wraps result-card actions in HomeAction.ResultAction so the row dialog can report them
    // through the same callback.
    val responseAction = remember(action) { { it: SearchResponseAction -> action(HomeAction.ResultAction(it)) } }
    val closeLongRow= remember (action) { { action(HomeAction.CloseRow) } }

    // The dialog exists only while openRow is non-null; its dismissal is reported as
    // HomeAction.CloseRow.
    state.openRow?.let {
        SearchResponseDialog(it, responseAction, closeLongRow)
    }

    Scaffold(
        modifier =
            Modifier
                .fillMaxSize()
                .nestedScroll(searchBarScrollBehavior.nestedScrollConnection),
        topBar = {
            BaseSearchBar(
                searchBarScrollBehavior = searchBarScrollBehavior,
                onQueryChange = remember { { _ -> } },
                onSearch = remember(action) { { action(HomeAction.Search(it)) } },
                trailingIcon = {
                    if (state.isLoading && state.isQueryOpen()) {
                        // The spinner replaces the settings button only when loading and a query
                        // is open together; loading while the grid shows still displays the
                        // settings button.
                        CircularProgressIndicator(
                            modifier =
                                Modifier
                                    .size(24.dp),
                            color = CloudStreamTheme.colors.onBackground,
                        )
                    } else {
                        IconButton(
                            onClick = remember(action) {
                                {
                                    // Only reports the request; the dialog appears once
                                    // state.isConfigureShow() turns true and ShowDialog stops
                                    // returning early.
                                    action(HomeAction.ConfigureApis)
                                }
                            },
                            content = {
                                Icon(
                                    painter = painterResource(R.drawable.settings),
                                    contentDescription = stringResource(R.string.search_providers),
                                    modifier = Modifier.size(24.dp),
                                )
                            },
                        )
                    }
                },
                leadingIcon = {
                    if (state.isQueryOpen()) {
                        // Gives the same CloseQuery as the back handler, so both exits behave
                        // alike.
                        IconButton(
                            onClick = remember(action) { { action(HomeAction.CloseQuery) } },
                            content = {
                                Icon(
                                    imageVector = Icons.Filled.Close,
                                    contentDescription = stringResource(R.string.close_search),
                                )
                            },
                        )
                    } else {
                        // With no open query the leading icon is a plain, non-clickable search
                        // symbol.
                        Icon(
                            painter = painterResource(R.drawable.search_icon),
                            contentDescription = stringResource(R.string.search),
                            modifier =
                                Modifier
                                    .size(24.dp),
                        )
                    }
                },
            ) {
            }
        },
    ) { innerPadding ->

        if (state.isQueryOpen()) {
            // Only start, top and end insets of innerPadding are applied; the bottom inset is left
            // out.
            LazyColumn(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(
                            start = innerPadding.calculateStartPadding(LocalLayoutDirection.current),
                            top = innerPadding.calculateTopPadding(),
                            end = innerPadding.calculateEndPadding(LocalLayoutDirection.current),
                        ),
            ) {
                // Rows are keyed by name, so names in searchRows must be distinct, as lazy list
                // keys must be unique.
                items(
                    state.searchRows,
                    key = { it.name },
                ) { row ->
                    SearchRow(
                        row,
                        action,
                    )
                }
            }
        } else {
            // Column count depends on orientation: for example, 12 providers fill 2 rows of 6 in
            // landscape or 4 rows of 3 in portrait.
            LazyVerticalGrid(
                columns =
                    GridCells.Fixed(
                        if (isLandscape()) {
                            6
                        } else {
                            3
                        },
                    ),
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(
                            start = innerPadding.calculateStartPadding(LocalLayoutDirection.current),
                            top = innerPadding.calculateTopPadding(),
                            end = innerPadding.calculateEndPadding(LocalLayoutDirection.current),
                        ),
                state = lazyGridState,
                contentPadding = PaddingValues(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Tiles are keyed by provider name, which must be unique within shownMainPageApis.
                items(
                    state.shownMainPageApis,
                    key = { it.name },
                ) { item ->
                    MainAPIItem(
                        item,
                        action = action,
                    )
                }
            }
        }
    }
}

/**
 * Offers a multi-select of provider names limited to the filtered languages, preselected from the
 * stored provider list. Confirming writes the choice back to the store; both confirming and
 * cancelling report DismissConfigureApis.
 */
@Composable
fun ShowDialog(
    filterLanguages: ImmutableSet<String>,
    isDialogShown: Boolean,
    action: (HomeAction) -> Unit,
) {
    if (!isDialogShown) return
    // Maps each provider name to itself for providers whose lang is in filterLanguages. For
    // example, languages {"en"} with providers A(en) and B(fr) give {A to A}. The map is
    // recomputed only when filterLanguages changes.
    val items =
        remember(filterLanguages) {
            Apis.apis.filter {
                filterLanguages.contains(it.lang)
            }.associate {
                it.name to it.name
            }.toPersistentMap()
        }

    val context = LocalContext.current
    // The stored selection is read on each recomposition, so the dialog opens with whatever was
    // last saved. It may hold names absent from items.
    val providerState = searchProvidersList(AndroidPreferenceStore(context))
    val selectedProviders = providerState.get().toPersistentSet()

    MultiSelectDialog(
        title = stringResource(R.string.search_providers),
        properties =
            DialogProperties(
                usePlatformDefaultWidth = true,
            ),
        items = items,
        selectedItems = selectedProviders,
        textAccept = stringResource(R.string.ok),
        textReject = stringResource(R.string.cancel),
        onDismissRequest = remember(action) { { action(HomeAction.DismissConfigureApis) } },
        onConfirm =
            remember(providerState, action) {
                {
                    // The selection is saved before dismissal is reported, so the new providers
                    // are stored by the time the dialog closes.
                    providerState.set(it)
                    action(HomeAction.DismissConfigureApis)
                }
            },
    )
}

/**
 * Draws one fixed-height provider tile whose tap sends HomeAction.Open for that provider; the long
 * press does nothing.
 */
@Composable
fun MainAPIItem(
    api: MainAPI,
    modifier: Modifier = Modifier,
    action: (HomeAction) -> Unit,
) {
    // One interaction source feeds both the clickable, whose default indication is disabled, and
    // the custom ripple modifier, so presses show the ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .height(100.dp)
                .rounded()
                .background(CloudStreamTheme.colors.surfaceContainer)
                .combinedClickable(
                    indication = null,
                    onClick = remember(api, action) { { action(HomeAction.Open(api)) } },
                    onLongClick = {},
                    interactionSource = interactionSource,
                )
                .ripple(interactionSource),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Falls back to the generic fiber_new drawable when the provider has no iconId; the
        // background colour comes from iconBackgroundId.
        Image(
            painter = painterResource(api.iconId ?: R.drawable.fiber_new_24px),
            contentDescription = api.name,
            modifier =
                Modifier
                    .padding(10.dp)
                    .size(40.dp)
                    .rounded()
                    .background(
                        colorResource(api.iconBackgroundId),
                    ),
        )
        // Tight line height keeps wrapped names inside the 100.dp tile alongside the 40.dp icon
        // and its padding.
        Text(
            text = api.name,
            color = CloudStreamTheme.colors.onBackground,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 15.sp,
        )
    }
}


/**
 * Preview only renders an empty theme container.
 */
@Preview
@Composable
private fun SettingsScreenPreview() {
    CloudStreamTheme {
    }
}

/**
 * Shows one provider's results: a tappable header that sends HomeAction.OpenRow for the row, then
 * a horizontal strip of result cards.
 */
@Composable
internal fun SearchRow(
    row: SearchRow,
    action: (HomeAction) -> Unit,
) {
    // Maps card actions into ResultAction, the same mapping SearchScreen uses for the row dialog.
    val responseAction = remember(action) { { it: SearchResponseAction -> action(HomeAction.ResultAction(it)) } }
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header's ripple and click share interactionSource, so a press anywhere across the
        // 50.dp header shows feedback.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .ripple(interactionSource)
                    .combinedClickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = remember(action, row) {
                            { action(HomeAction.OpenRow(row)) }
                        },
                    ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = row.name,
                modifier =
                    Modifier
                        .padding(10.dp),
                fontSize = 20.sp,
                color = CloudStreamTheme.colors.onBackground,
            )
            // Decorative arrow with no description, so accessibility services skip it.
            Icon(
                painterResource(id = R.drawable.ic_baseline_arrow_forward_24),
                contentDescription = null, // decorative element
                modifier =
                    Modifier
                        .padding(10.dp),
                tint = CloudStreamTheme.colors.onBackground,
            )
        }

        // The strip scrolls independently inside the vertical list, with 10.dp padding at each
        // end.
        LazyRow(
            contentPadding =
                PaddingValues(
                    horizontal = 10.dp,
                ),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Cards are keyed by randomUuid, not by content, so two results with identical data
            // still get distinct keys.
            items(
                row.items,
                key = {
                    it.randomUuid
                },
            ) { res ->
                SearchResponseItem(
                    res,
                    responseAction,
                )
            }
        }
    }
}
