/*
 * Starts the app by registering its one search provider, then draws two tabs whose selection
 * survives recreation. The Search tab takes its theme from stored preferences and renders
 * HomeViewModel's state, sending actions back to it; the Downloads tab shows
 * DownloadFragmentSingletons' screen.
 */
package com.elvarex.quicknovel

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elvarex.quicknovel.compose.CloudStreamTheme
import com.elvarex.quicknovel.compose.loadPrimaryColor
import com.elvarex.quicknovel.compose.loadThemeMode
import com.elvarex.quicknovel.providers.NovelSiteProvider
import com.elvarex.quicknovel.tachiyomi.AndroidPreferenceStore
import com.elvarex.quicknovel.ui.download.DownloadFragmentSingletons
import com.elvarex.quicknovel.ui.search.HomeViewModel
import com.elvarex.quicknovel.ui.search.SearchScreen
import com.elvarex.quicknovel.util.Apis

/** The launcher: a Search tab and a Downloads tab. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContent, so the provider list is in place for the first composition; it is
        // rebuilt on every onCreate, e.g. after rotation.
        Apis.apis = listOf(NovelSiteProvider(AndroidPreferenceStore(applicationContext)))
        setContent {
            // Index 0 is Search and 1 is Downloads, matching the order of the titles below.
            var tab by rememberSaveable { mutableIntStateOf(0) }
            Column {
                TabRow(tab) {
                    listOf(R.string.search, R.string.downloads).forEachIndexed { index, title ->
                        Tab(tab == index, { tab = index }, text = { Text(stringResource(title)) })
                    }
                }
                // weight(1f) gives the tab's content all the height left below the tab row.
                Box(Modifier.weight(1f)) {
                    if (tab == 0) {
                        val context = LocalContext.current
                        CloudStreamTheme(loadThemeMode(context), loadPrimaryColor(context)) {
                            // Scoped to the activity, so the model and its state outlive tab
                            // switches and rotation; collection pauses while the activity is below
                            // STARTED.
                            val model: HomeViewModel = viewModel()
                            val state by model.state.collectAsStateWithLifecycle()
                            SearchScreen(state, model::onAction)
                        }
                    } else {
                        DownloadFragmentSingletons.themedDownloadScreen()
                    }
                }
            }
        }
    }
}
