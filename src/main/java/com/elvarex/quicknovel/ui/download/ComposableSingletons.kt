/*
 * Composable lambdas are kept as fields of two objects, so each lambda instance is created once
 * and reused across compositions. DownloadFragmentSingletons connects the download screen to
 * DownloadViewModel2 and wraps it in the app theme. DownloadScreenSingletons supplies the icon and
 * text slots for the import, search and sort controls, a spacer, and a screen with empty state.
 */
package com.elvarex.quicknovel.ui.download

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elvarex.quicknovel.R
import com.elvarex.quicknovel.compose.CloudStreamTheme
import com.elvarex.quicknovel.compose.loadPrimaryColor
import com.elvarex.quicknovel.compose.loadThemeMode

/**
 * The bound screen collects the view-model state with collectAsStateWithLifecycle, so collection
 * pauses while the lifecycle is below STARTED. User actions go straight to model.onAction.
 */
public object DownloadFragmentSingletons {
  // Download screen bound to the shared DownloadViewModel2 state
  internal val downloadScreen: @Composable () -> Unit = {
    val model: DownloadViewModel2 = viewModel()
    val state by model.state.collectAsStateWithLifecycle()
    DownloadScreen(state, model::onAction)
  }

  /**
   * Theme mode and primary color are read from the current context each time this lambda composes.
   * downloadScreen is then passed as the theme's content.
   */
  internal val themedDownloadScreen: @Composable () -> Unit = {
    CloudStreamTheme(
      loadThemeMode(LocalContext.current),
      loadPrimaryColor(LocalContext.current),
      downloadScreen
    )
  }
}

public object DownloadScreenSingletons {
  /**
   * The tint is taken from CloudStreamTheme's onBackground color. searchIcon and sortIcon keep
   * Icon's default tint.
   */
  internal val importIcon: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.ic_baseline_add_24),
      contentDescription = stringResource(R.string.import_epub),
      modifier = Modifier.size(24.dp),
      tint = CloudStreamTheme.colors.onBackground,
    )
  }

  internal val importEpubText: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.import_epub)
    )
  }

  /**
   * Same as importEpubText, but it uses the import_epubs string resource.
   */
  internal val importEpubsText: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.import_epubs)
    )
  }

  internal val searchIcon: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.search_icon),
      contentDescription = stringResource(R.string.search),
      modifier = Modifier.size(24.dp),
    )
  }

  /**
   * The ColumnScope receiver limits this to column-scoped content slots. It adds a 5dp vertical
   * gap.
   */
  internal val spacer: @Composable ColumnScope.() -> Unit = {
    Spacer(modifier = Modifier.height(5.dp))
  }

  internal val sortByText: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.filter_dialog_sort_by)
    )
  }

  /**
   * Unlike importIcon and searchIcon, no size modifier is set here.
   */
  internal val sortIcon: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.ic_sort_24dp),
      contentDescription = stringResource(R.string.filter_dialog_sort_by),
    )
  }

  // Download screen with an empty default state and a no-op action handler
  internal val emptyDownloadScreen: @Composable () -> Unit = {
    DownloadScreen(DownloadPageState(), { })
  }
}
