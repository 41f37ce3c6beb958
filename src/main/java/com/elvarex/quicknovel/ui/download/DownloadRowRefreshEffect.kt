package com.elvarex.quicknovel.ui.download

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

internal class DownloadRowRefreshEffect(
    private val refreshing: MutableState<Boolean>
) {
    // Clears the refreshing flag after a short delay.
    suspend operator fun invoke() {
        // If the calling coroutine is cancelled during this wait, the flag stays true.
        delay(200.milliseconds)
        refreshing.value = false
    }
}
