/*
 * Steps of a single-file copy in the order the producer emits them: Starting first, then byte
 * progress, then Completed with the new file.
 */
package com.daltano.storage.result

import androidx.documentfile.provider.DocumentFile
import com.daltano.storage.transfer.ConflictResolution

sealed interface SingleFileResult {
    /**
     * The first result. Whoever takes it settles a file of the same name, [existing], by storing
     * the answer in [resolution] before the copy goes on.
     */
    class Starting(val existing: DocumentFile?, val totalBytes: Long) : SingleFileResult {
        /**
         * Stays null when there is no clash.
         */
        var resolution: ConflictResolution? = null
    }

    data class InProgress(val bytesCopied: Long, val totalBytes: Long) : SingleFileResult
    data class Completed(val file: DocumentFile) : SingleFileResult
}
