/*
 * Folder counterpart of the file event collector: it converts each single-folder result to a
 * transfer event using only the context, with no transfer spec.
 */
package com.daltano.storage

import android.content.Context

import com.daltano.storage.result.SingleFolderResult
import com.daltano.storage.transfer.TransferEvent

import kotlinx.coroutines.flow.FlowCollector

internal class FolderTransferEventCollector(
    private val downstream: FlowCollector<TransferEvent>,
    private val context: Context,
) : FlowCollector<SingleFolderResult> {

    override suspend fun emit(value: SingleFolderResult) {
        downstream.emit(value.toTransferEvent(context))
    }
}
