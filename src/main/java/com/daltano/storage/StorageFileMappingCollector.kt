/*
 * Converts each batch of document files into storage files before forwarding it, using the context
 * of the storage file the collector was built with.
 */
package com.daltano.storage

import androidx.documentfile.provider.DocumentFile

import kotlinx.coroutines.flow.FlowCollector

internal class StorageFileMappingCollector(
    private val downstream: FlowCollector<List<StorageFile>>,
    private val storageFile: StorageFile,
) : FlowCollector<List<DocumentFile>> {

    override suspend fun emit(value: List<DocumentFile>) {
        val mapped = value.map {
            it.toStorageFile(
                (storageFile as DocumentStorageFile).context
            )
        }
        downstream.emit(mapped)
    }
}
