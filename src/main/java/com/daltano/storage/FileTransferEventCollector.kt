/*
 * Wraps a transfer-event collector so it accepts single-file results, converting each with the
 * held context and spec before passing it on.
 */
package com.daltano.storage

import android.content.Context

import com.daltano.storage.result.SingleFileResult
import com.daltano.storage.transfer.TransferEvent
import com.daltano.storage.transfer.TransferSpec

import kotlinx.coroutines.flow.FlowCollector

internal class FileTransferEventCollector(
    private val downstream: FlowCollector<TransferEvent>,
    private val context: Context,
    private val spec: TransferSpec,
) : FlowCollector<SingleFileResult> {

    override suspend fun emit(value: SingleFileResult) {
        // Suspends until downstream accepts the event, so the upstream emitter waits on it.
        downstream.emit(value.toTransferEvent(context, spec))
    }
}
