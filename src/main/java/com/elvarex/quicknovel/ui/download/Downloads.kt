/*
 * Draws the downloads screen: a search bar with a sort button and two tabs over a two-page pager.
 * Page 0 shows each EPUB as a row with progress and a Cancel or Delete button, and page 1 shows
 * the same items as name boxes. The screen keeps only UI flags. Items, sorting and the starting
 * page come from DownloadPageState, and every user step leaves through action as a
 * DownloadPageAction. Both pages read state.shown, so search and sort apply to each.
 */
package com.elvarex.quicknovel.ui.download

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.elvarex.quicknovel.R
import com.elvarex.quicknovel.compose.BaseSearchBar
import com.elvarex.quicknovel.compose.CloudStreamTheme
import com.elvarex.quicknovel.compose.rounded
import com.elvarex.quicknovel.ui.common.DownloadStateAction
import kotlinx.coroutines.launch

/**
 * Short alias under which the composables below read their icons, texts and spacer from
 * DownloadScreenSingletons.
 */
private val singletons = DownloadScreenSingletons
/**
 * MIME filter handed to both pickers, so the document chooser offers only EPUB files.
 */
private val epubTypes = arrayOf("application/epub+zip")

/** The EPUBs as rows and as boxes, with search, sort and import. */
@Composable
fun DownloadScreen(state: DownloadPageState, action: (DownloadPageAction) -> Unit) {
    var sortShown by remember { mutableStateOf(false) }
    var menuShown by remember { mutableStateOf(false) }
    // OpenDocument returns null when the user backs out, so a single import is sent only for a
    // chosen document, wrapped in a one-item list.
    val pickOne = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { action(DownloadPageAction.Import(listOf(it))) }
    }
    // OpenMultipleDocuments returns a list that is empty when nothing is chosen; the list is
    // passed on as it comes.
    val pickMany = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) {
        action(DownloadPageAction.Import(it))
    }
    // state.currentPage is read only as the starting page on first composition; the lambda fixes
    // the page count at 2, matching the two tabs.
    val pager = rememberPagerState(state.currentPage) { 2 }
    val scope = rememberCoroutineScope()
    // Keyed on the pager's page, so each page change reruns the effect and hands the new index,
    // with action, to DownloadScreenSelectPage.
    LaunchedEffect(pager.currentPage) { DownloadScreenSelectPage(action, pager.currentPage)() }

    Scaffold(
        topBar = {
            BaseSearchBar(
                searchBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(),
                onQueryChange = { action(DownloadPageAction.Search(it)) },
                onSearch = { action(DownloadPageAction.Search(it)) },
                trailingIcon = { IconButton({ sortShown = true }, content = singletons.sortIcon) },
                leadingIcon = singletons.searchIcon,
            ) {
                // Tab index equals pager page: 0 is Rows and 1 is Boxes. animateScrollToPage
                // suspends, so the click launches it in the composition's scope.
                TabRow(pager.currentPage) {
                    listOf(R.string.rows, R.string.boxes).forEachIndexed { page, title ->
                        Tab(pager.currentPage == page, { scope.launch { pager.animateScrollToPage(page) } },
                            text = { Text(stringResource(title)) })
                    }
                }
            }
        },
        floatingActionButton = {
            Box {
                FloatingActionButton({ menuShown = true }, content = singletons.importIcon)
                // Each item closes the menu before opening the picker, so the menu is gone when
                // the result comes back.
                DropdownMenu(menuShown, { menuShown = false }) {
                    DropdownMenuItem(singletons.importEpubText, {
                        menuShown = false
                        pickOne.launch(epubTypes)
                    })
                    DropdownMenuItem(singletons.importEpubsText, {
                        menuShown = false
                        pickMany.launch(epubTypes)
                    })
                }
            }
        },
    ) { padding ->
        HorizontalPager(pager, Modifier.padding(padding)) { page ->
            if (page == 0) RowsPage(state, action) else BoxesPage(state)
        }
    }

    if (sortShown) {
        // confirmButton is empty because tapping a row both closes the dialog and sends Sort, so
        // no confirm step exists.
        AlertDialog(
            onDismissRequest = { sortShown = false },
            confirmButton = {},
            title = singletons.sortByText,
            text = {
                Column {
                    DownloadSorting.entries.forEach { sorting ->
                        Row(
                            Modifier.fillMaxWidth().clickable {
                                sortShown = false
                                action(DownloadPageAction.Sort(sorting))
                            },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // onClick is null, so the radio is not a separate tap target and the
                            // row's clickable handles the choice.
                            RadioButton(sorting == state.sorting, null)
                            Text(stringResource(sorting.title))
                        }
                    }
                }
            },
        )
    }
}

@Composable
private fun RowsPage(state: DownloadPageState, action: (DownloadPageAction) -> Unit) {
    val refreshing = remember { mutableStateOf(false) }
    // The effect restarts whenever the flag flips but runs DownloadRowRefreshEffect only while the
    // flag is true, handing it the state holder rather than its value.
    LaunchedEffect(refreshing.value) { if (refreshing.value) DownloadRowRefreshEffect(refreshing)() }
    // The flag is set before Refresh is sent, so the indicator shows at once and the effect above
    // starts.
    PullToRefreshBox(refreshing.value, {
        refreshing.value = true
        action(DownloadPageAction.Refresh)
    }) {
        LazyColumn(Modifier.fillMaxSize()) {
            // Items are keyed by name, so names in state.shown must be distinct, because lazy
            // lists throw on a repeated key.
            items(state.shown, key = { it.name }) { item ->
                Row(Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(item.name)
                        singletons.spacer(this)
                        // The lambda form reads progress at draw time, so a changing percentage
                        // redraws the bar without recomposing the row.
                        LinearProgressIndicator({ item.state.progressPercentage }, Modifier.fillMaxWidth())
                    }
                    // Both labels send the same Row(item) action. The text only mirrors
                    // item.state.action: Cancel when it is DownloadStateAction.Cancel, Delete for
                    // any other value.
                    TextButton({ action(DownloadPageAction.Row(item)) }) {
                        Text(stringResource(if (item.state.action == DownloadStateAction.Cancel) R.string.cancel else R.string.delete))
                    }
                }
            }
            item { RowFooter() }
        }
    }
}

@Composable
private fun BoxesPage(state: DownloadPageState) {
    val shown = state.shown
    // Adaptive makes as many columns as fit at 120dp or more each: on a 360dp screen, 352dp after
    // padding gives floor(352 / 120) = 2 columns of 176dp.
    LazyVerticalGrid(GridCells.Adaptive(120.dp), Modifier.fillMaxSize().padding(4.dp)) {
        items(shown.size, { shown[it].name }) {
            Text(
                shown[it].name,
                Modifier.padding(4.dp).height(100.dp).rounded().background(CloudStreamTheme.colors.surfaceContainer).padding(8.dp),
                color = CloudStreamTheme.colors.onBackground,
            )
        }
        // maxLineSpan makes the footer take a whole line, so it always starts below the last line
        // of boxes instead of filling a free cell.
        item(span = { GridItemSpan(maxLineSpan) }) { BoxFooter() }
    }
}

/** Room under the last box, so the add button covers none. */
@Composable
fun BoxFooter() = Spacer(Modifier.height(80.dp))

/** Room under the last row, so the add button covers none. */
@Composable
fun RowFooter() = BoxFooter()

@Preview
@Composable
private fun DownloadScreenPreview() = singletons.emptyDownloadScreen()
