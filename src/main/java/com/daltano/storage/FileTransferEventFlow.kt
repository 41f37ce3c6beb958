/*
 * Presents a flow of single-file results as a flow of transfer events: each collect call collects
 * the upstream through a new FileTransferEventCollector bound to the caller's collector.
 */
package com.daltano.storage

import android.content.Context

import com.daltano.storage.result.SingleFileResult
import com.daltano.storage.transfer.TransferEvent
import com.daltano.storage.transfer.TransferSpec

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FileTransferEventFlow(
    private val upstream: Flow<SingleFileResult>,
    private val context: Context,
    private val spec: TransferSpec,
) : Flow<TransferEvent> {

    override suspend fun collect(collector: FlowCollector<TransferEvent>) {
        // Exceptions from the upstream or the conversion are not caught here and leave this call.
        upstream.collect(FileTransferEventCollector(collector, context, spec))
    }
}
