/*
 * Maps a download's state to the one action its button offers. The when covers every state, so a
 * new state needs a branch here.
 */
package com.elvarex.quicknovel.ui.common

import com.elvarex.quicknovel.DownloadState

enum class DownloadStateAction { Cancel, Delete }

/** What a download's button does: a running one can be cancelled, an ended one deleted. */
fun DownloadStateAction(status: DownloadState) = when (status) {
    DownloadState.IsDownloading -> DownloadStateAction.Cancel
    DownloadState.IsDone, DownloadState.IsFailed -> DownloadStateAction.Delete
}
