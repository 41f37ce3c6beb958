/*
 * Copies DocumentFiles into a folder and reports the work as a Flow of TransferEvent. Each public
 * copy builds a cold flow of file or folder results and turns it into events. It hands that flow,
 * with a fresh TransferState, to transfer, which relays the events and fails if the transfer was
 * never marked finished. Copier does the actual work: it settles name clashes by a
 * ConflictResolution, streams bytes through the ContentResolver, recurses into folders and keeps
 * one running byte count.
 */
package com.daltano.storage

import android.content.Context
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import com.daltano.storage.callback.MultipleFilesConflictCallback.ParentConflict
import com.daltano.storage.result.SingleFileResult
import com.daltano.storage.result.SingleFolderResult
import com.daltano.storage.transfer.Conflict
import com.daltano.storage.transfer.ConflictResolution
import com.daltano.storage.transfer.TransferEvent
import com.daltano.storage.transfer.TransferSpec
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow

/** Copies this file into [folder]: progress, then Completed with the new file. */
fun DocumentFile.copyFileTo(context: Context, folder: DocumentFile, spec: TransferSpec): Flow<TransferEvent> {
    val state = TransferState()
    val results = flow {
        val start = SingleFileResult.Starting(folder.findFile(name.orEmpty()), length())
        emit(start)
        // This is read after emit returns, so it sees whatever the taker of Starting stored;
        // toTransferEvent stores the ConflictResolver's answer there.
        if (start.resolution == ConflictResolution.SKIP) state.filesSkipped.incrementAndGet()
        val copier = Copier(context) { emit(SingleFileResult.InProgress(it, start.totalBytes)) }
        // On SKIP with a clash, copy returns the file already there, so Completed still carries a
        // file.
        emit(SingleFileResult.Completed(copier.copy(this@copyFileTo, folder, start.resolution)))
    }
    return transfer(FileTransferEventFlow(results, context, spec), state)
}

/** Copies this folder, with all it holds, into [folder]. */
fun DocumentFile.copyFolderTo(context: Context, folder: DocumentFile, spec: TransferSpec): Flow<TransferEvent> {
    val state = TransferState()
    val results = flow {
        // Null when the folder holds nothing of this name; MERGE survives only when the entry
        // there is itself a folder, otherwise it becomes REPLACE.
        val resolution = folder.findFile(name.orEmpty())?.let {
            spec.conflictResolver.resolve(Conflict.TargetFolder(it.toStorageFile(context), it.isDirectory))
                .toV2FolderResolution(it.isDirectory)
        }
        // Only this top-level skip is counted; children are always copied with MERGE, so they
        // never take the SKIP branch.
        if (resolution == ConflictResolution.SKIP) state.filesSkipped.incrementAndGet()
        val total = size()
        val copier = Copier(context) { emit(SingleFolderResult.InProgress(it, total)) }
        emit(SingleFolderResult.Completed(copier.copy(this@copyFolderTo, folder, resolution)))
    }
    return transfer(FolderTransferEventFlow(results, context), state)
}

/** Copies these files and folders into [folder]; Completed carries the target and the skipped count. */
fun List<DocumentFile>.copyTo(context: Context, folder: DocumentFile, spec: TransferSpec): Flow<TransferEvent> {
    val state = TransferState()
    val results = flow {
        val conflicts = mapNotNull { source ->
            folder.findFile(source.name.orEmpty())?.let { ParentConflict(it, source.isDirectory && it.isDirectory) }
        }
        // Filled by the callback, keyed by each target's name, which is the name findFile matched
        // against the source; it is read only after resolveParentConflicts returns.
        val solutions = HashMap<String, ConflictResolution>()
        resolveParentConflicts(
            conflicts.filter { it.target.isDirectory }, conflicts.filter { !it.target.isDirectory },
            { resolved -> resolved.associateTo(solutions) { it.target.name.orEmpty() to it.solution } },
            context, spec, state
        )
        val total = sumOf { it.size() }
        val copier = Copier(context) { emit(SingleFolderResult.InProgress(it, total)) }
        // A source with no solution gets null, which copies it when the name is free and otherwise
        // replaces what is there.
        for (source in this@copyTo) copier.copy(source, folder, solutions[source.name])
        emit(SingleFolderResult.Completed(folder))
    }
    return transfer(FolderTransferEventFlow(results, context), state)
}

/** The files and folders that this folder holds. */
fun StorageFile.listFiles(): Flow<List<StorageFile>> = flow {
    StorageFileMappingCollector(this, this@listFiles).emit((this@listFiles as DocumentStorageFile).file.listFiles().asList())
}

private fun transfer(events: Flow<TransferEvent>, state: TransferState) = channelFlow {
    // The flag starts false and goes to the collector with this channel and the state; unless it
    // is set by the time the events run out, the flow fails with IOException.
    val finished = Ref.BooleanRef()
    events.collect(TransferFlowCollector(finished, this, state))
    if (!finished.element) throw IOException("The transfer ended before it completed")
}

/**
 * Starting is where a clash is settled: the answer is stored on the result itself for the producer
 * to read after emit, and no existing file leaves it null.
 */
internal suspend fun SingleFileResult.toTransferEvent(context: Context, spec: TransferSpec): TransferEvent = when (this) {
    is SingleFileResult.Starting -> {
        resolution = existing?.let { spec.conflictResolver.resolve(Conflict.TargetFile(it.toStorageFile(context))) }
        TransferEvent.Progress(0, totalBytes)
    }
    is SingleFileResult.InProgress -> TransferEvent.Progress(bytesCopied, totalBytes)
    is SingleFileResult.Completed -> TransferEvent.Completed(file.toStorageFile(context))
}

internal fun SingleFolderResult.toTransferEvent(context: Context): TransferEvent = when (this) {
    is SingleFolderResult.InProgress -> TransferEvent.Progress(bytesCopied, totalBytes)
    is SingleFolderResult.Completed -> TransferEvent.Completed(folder.toStorageFile(context))
}

internal fun TransferEvent.Completed.withSkippedStats(state: TransferState) = copy(filesSkipped = state.filesSkipped.get())

/** Only two folders can be merged; MERGE anywhere else replaces. */
internal fun ConflictResolution.toV2FolderResolution(canMerge: Boolean) =
    if (this == ConflictResolution.MERGE && !canMerge) ConflictResolution.REPLACE else this

/**
 * A folder counts as the sum of its files' lengths at any depth, and an empty folder as 0; e.g.
 * files of 3000 and 500 bytes plus a subfolder holding 200 give 3700.
 */
private fun DocumentFile.size(): Long = if (isDirectory) listFiles().sumOf { it.size() } else length()

/** Copies files and folders, reporting the bytes copied so far. */
private class Copier(private val context: Context, private val progress: suspend (Long) -> Unit) {
    // Grows across every file this Copier writes, so a whole folder or batch reports one rising
    // count against one total.
    private var copied = 0L

    /** Copies [source] into [folder]; a name already there is settled by [resolution]. */
    suspend fun copy(source: DocumentFile, folder: DocumentFile, resolution: ConflictResolution?): DocumentFile {
        val name = source.name?.takeIf { source.exists() } ?: throw FileNotFoundException(source.uri.toString())
        val existing = folder.findFile(name)
        var newName = name
        // E.g. copying book.epub where book.epub exists: SKIP returns the old file, CREATE_NEW
        // writes book (1).epub, and REPLACE, null or MERGE (files cannot merge) delete the old
        // file first.
        when {
            existing == null -> {}
            resolution == ConflictResolution.SKIP -> return existing
            resolution == ConflictResolution.CREATE_NEW -> newName = freeName(folder, name)
            // The existing folder is kept and filled, each child again with MERGE, so nested
            // folders merge and nested files of the same name are replaced.
            resolution == ConflictResolution.MERGE && existing.isDirectory && source.isDirectory ->
                return existing.also { copyChildren(source, it) }
            else -> existing.delete()
        }
        if (source.isDirectory) {
            return (folder.createDirectory(newName) ?: throw IOException("Cannot create $newName"))
                .also { copyChildren(source, it) }
        }
        val file = folder.createFileNamed(newName) ?: throw IOException("Cannot create $newName")
        try {
            val resolver = context.contentResolver
            resolver.openInputStream(source.uri)!!.use { input ->
                resolver.openOutputStream(file.uri)!!.use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        copied += read
                        progress(copied)
                    }
                }
            }
        } catch (e: Throwable) {
            // Any failure, cancellation included, removes the partly written file before the
            // exception goes on.
            file.delete()
            throw e
        }
        return file
    }

    private suspend fun copyChildren(source: DocumentFile, folder: DocumentFile) {
        for (child in source.listFiles()) copy(child, folder, ConflictResolution.MERGE)
    }

    private fun freeName(folder: DocumentFile, name: String): String {
        // The counter goes before the last dot unless that dot is first or missing: book.epub
        // gives book (1).epub, notes gives notes (1), .hidden gives .hidden (1).
        val dot = name.lastIndexOf('.').takeIf { it > 0 } ?: name.length
        return generateSequence(1) { it + 1 }.map { "${name.take(dot)} ($it)${name.drop(dot)}" }
            .first { folder.findFile(it) == null }
    }

    /** createFile adds the extension of the type that it is given, so [name] goes to it without that. */
    private fun DocumentFile.createFileNamed(name: String): DocumentFile? {
        val types = MimeTypeMap.getSingleton()
        val extension = name.substringAfterLast('.', "")
        // The type is used only if it maps back to this same extension; otherwise createFile could
        // append a different one, so the full name goes without a type.
        val type = types.getMimeTypeFromExtension(extension)?.takeIf { types.getExtensionFromMimeType(it) == extension }
        return if (type == null) createFile("", name) else createFile(type, name.dropLast(extension.length + 1))
    }
}
