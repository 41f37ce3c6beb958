/*
 * Holds a reference to RowFooter as a no-argument composable function value.
 */
package com.elvarex.quicknovel.ui.download

import androidx.compose.runtime.Composable

internal val DownloadRowFooterReference: @Composable () -> Unit = ::RowFooter
