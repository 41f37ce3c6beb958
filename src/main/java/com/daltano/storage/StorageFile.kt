/*
 * Wraps a DocumentFile as the StorageFile that the storage functions hand out, with its name,
 * size, modification time and deletion.
 */
package com.daltano.storage

import android.content.Context
import androidx.documentfile.provider.DocumentFile

/** A file or folder as the library hands it out. */
interface StorageFile {
    val name: String
    val length: Long
    val lastModified: Long
    fun delete(): Boolean
}

/**
 * Each property calls the DocumentFile again on every read, so nothing is cached here.
 */
class DocumentStorageFile(val context: Context, val file: DocumentFile) : StorageFile {
    override val name get() = file.name.orEmpty()
    override val length get() = file.length()
    override val lastModified get() = file.lastModified()
    override fun delete() = file.delete()
}

fun DocumentFile.toStorageFile(context: Context) = DocumentStorageFile(context, this)
