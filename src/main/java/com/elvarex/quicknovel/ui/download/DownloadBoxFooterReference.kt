/*
 * Holds a reference to BoxFooter as a no-argument composable function value.
 */
package com.elvarex.quicknovel.ui.download

import androidx.compose.runtime.Composable

internal val DownloadBoxFooterReference: @Composable () -> Unit = ::BoxFooter
