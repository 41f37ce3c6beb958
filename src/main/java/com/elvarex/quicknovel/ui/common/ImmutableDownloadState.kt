/*
 * Holds a snapshot of a download's progress, copied field by field from DownloadProgressState, and
 * derives fractions and an action from it.
 */
package com.elvarex.quicknovel.ui.common

import com.elvarex.quicknovel.DownloadProgressState
import com.elvarex.quicknovel.DownloadState

data class ImmutableDownloadState(
    val status: DownloadState,
    /**
     * value from 0 - total, this is used for progress indicator.
     **/
    val progress: Long,
    /**
     * value from 0 - total, used for the download percentage.
     **/
    val downloaded: Long,
    /**
     * Total amount to download
     **/
    val total: Long,
    val lastUpdatedMs: Long,
    val etaMs: Long?
) {
    /**
     * The divisor is at least 1, so a total of 0 gives 0 instead of NaN; the result is a fraction,
     * not scaled to 100: 50 of 200 gives 0.25.
     */
    val downloadPercentage: Float get() = (downloaded.toFloat() / maxOf(total, 1))
    val progressPercentage: Float get() = (progress.toFloat() / maxOf(total, 1))

    /**
     * A new DownloadStateAction is built from status on each access.
     */
    val action : DownloadStateAction get() = DownloadStateAction(status)

    companion object {
        fun from(state: DownloadProgressState): ImmutableDownloadState {
            return ImmutableDownloadState(
                status = state.state,
                progress = state.progress,
                downloaded = state.downloaded,
                total = state.total,
                lastUpdatedMs = state.lastUpdatedMs,
                etaMs = state.etaMs
            )
        }
    }
}
