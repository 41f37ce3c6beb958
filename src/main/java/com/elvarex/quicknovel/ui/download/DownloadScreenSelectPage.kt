/*
 * Invoking this sends a SelectPage action to the stored callback, carrying the stored page index.
 */
package com.elvarex.quicknovel.ui.download

internal class DownloadScreenSelectPage(
    private val action: (DownloadPageAction) -> Unit,
    private val currentPage: Int
) {
    suspend operator fun invoke() {
        action(DownloadPageAction.SelectPage(currentPage))
    }
}
