/*
 * Steps of a folder or batch copy: running byte totals, then the resulting folder.
 */
package com.daltano.storage.result

import androidx.documentfile.provider.DocumentFile

sealed interface SingleFolderResult {
    data class InProgress(val bytesCopied: Long, val totalBytes: Long) : SingleFolderResult
    data class Completed(val folder: DocumentFile) : SingleFolderResult
}
