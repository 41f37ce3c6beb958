/*
 * Events a transfer sends to its caller: byte progress, then one final Completed carrying the
 * result and the number of skipped files.
 */
package com.daltano.storage.transfer

import com.daltano.storage.StorageFile

sealed interface TransferEvent {
    data class Progress(val bytesCopied: Long, val totalBytes: Long) : TransferEvent

    /** The last event: [file] is the new file, or the target folder of a copy of several. */
    data class Completed(val file: StorageFile, val filesSkipped: Int = 0) : TransferEvent
}
