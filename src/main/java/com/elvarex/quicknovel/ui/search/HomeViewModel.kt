/*
 * Holds the home screen state and turns each HomeAction into a new state or an outside step. A
 * search runs the selected providers in parallel and fills one row per provider that answers.
 * Result and provider clicks open a web page through an ACTION_VIEW intent. Only onAction and
 * search change the MutableStateFlow, and the UI reads its read-only view.
 */
package com.elvarex.quicknovel.ui.search

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.elvarex.quicknovel.MainAPI
import com.elvarex.quicknovel.tachiyomi.AndroidPreferenceStore
import com.elvarex.quicknovel.ui.common.ImmutableSearchResponse
import com.elvarex.quicknovel.ui.common.SearchResponseAction
import com.elvarex.quicknovel.ui.settings.searchProvidersList
import com.elvarex.quicknovel.util.Apis
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableSet
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableSet
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The results of one provider. */
data class SearchRow(val name: String, val items: ImmutableList<ImmutableSearchResponse>)

data class HomeViewModelState(
    val filterLanguages: ImmutableSet<String>,
    val shownMainPageApis: ImmutableList<MainAPI>,
    val query: String? = null,
    val isLoading: Boolean = false,
    val searchRows: ImmutableList<SearchRow> = persistentListOf(),
    val openRow: SearchRow? = null,
    val configureShown: Boolean = false,
) {
    /**
     * A non-null query, even one still loading, means the search view is open; only CloseQuery
     * sets it back to null.
     */
    fun isQueryOpen() = query != null
    fun isConfigureShow() = configureShown
}

sealed interface HomeAction {
    data object CloseQuery : HomeAction
    data object CloseRow : HomeAction
    data object ConfigureApis : HomeAction
    data object DismissConfigureApis : HomeAction
    data class Search(val query: String) : HomeAction
    data class ResultAction(val action: SearchResponseAction) : HomeAction
    data class Open(val api: MainAPI) : HomeAction
    data class OpenRow(val row: SearchRow) : HomeAction
}

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Built once from Apis.apis when the view model is made, so providers added later take part in
     * searches but are not in these lists.
     */
    private val _state = MutableStateFlow(
        HomeViewModelState(Apis.apis.map { it.lang }.toImmutableSet(), Apis.apis.toImmutableList())
    )
    val state = _state.asStateFlow()
    /**
     * The running search is kept so that a newer search or CloseQuery can cancel it before it
     * writes stale rows.
     */
    private var searchJob: Job? = null

    fun onAction(action: HomeAction) {
        when (action) {
            HomeAction.CloseQuery -> {
                searchJob?.cancel()
                _state.update { it.copy(query = null, isLoading = false, searchRows = persistentListOf()) }
            }
            HomeAction.CloseRow -> _state.update { it.copy(openRow = null) }
            HomeAction.ConfigureApis -> _state.update { it.copy(configureShown = true) }
            HomeAction.DismissConfigureApis -> _state.update { it.copy(configureShown = false) }
            is HomeAction.Search -> search(action.query)
            is HomeAction.ResultAction -> when (val result = action.action) {
                is SearchResponseAction.Click -> open(result.card.url)
            }
            is HomeAction.Open -> open(action.api.mainUrl)
            is HomeAction.OpenRow -> _state.update { it.copy(openRow = action.row) }
        }
    }

    /**
     * The Application context is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK to
     * start the page from it.
     */
    private fun open(url: String) = getApplication<Application>().startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )

    /** Asks every selected provider at once; one that fails leaves its row out. */
    private fun search(query: String) {
        // A blank query leaves the state untouched, so no search view opens.
        if (query.isBlank()) return
        // Read on every search, so a change in the providers dialog applies to the next query.
        val selected = searchProvidersList(AndroidPreferenceStore(getApplication())).get()
        searchJob?.cancel()
        // Old rows are cleared and loading is set before the job starts.
        _state.update { it.copy(query = query, isLoading = true, searchRows = persistentListOf()) }
        searchJob = viewModelScope.launch {
            // Each selected provider gets its own async child. awaitAll keeps the order of
            // Apis.apis, and a provider that throws yields null and is filtered out. With three
            // selected providers where the second throws, rows holds the first and third.
            val rows = Apis.apis.filter { it.name in selected }.map { api ->
                async {
                    runCatching {
                        SearchRow(api.name, api.search(query).map(ImmutableSearchResponse::from).toImmutableList())
                    }.getOrNull()
                }
            }.awaitAll().filterNotNull()
            _state.update { it.copy(isLoading = false, searchRows = rows.toImmutableList()) }
        }
    }
}
