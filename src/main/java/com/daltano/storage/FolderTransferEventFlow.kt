/*
 * Exposes a flow of single-folder results as transfer events; collecting it collects the upstream
 * through a FolderTransferEventCollector, so each result yields exactly one event.
 */
package com.daltano.storage

import android.content.Context

import com.daltano.storage.result.SingleFolderResult
import com.daltano.storage.transfer.TransferEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FolderTransferEventFlow(
    private val upstream: Flow<SingleFolderResult>,
    private val context: Context,
) : Flow<TransferEvent> {

    override suspend fun collect(collector: FlowCollector<TransferEvent>) {
        upstream.collect(FolderTransferEventCollector(collector, context))
    }
}
