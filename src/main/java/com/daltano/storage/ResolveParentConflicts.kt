/*
 * Resolves parent conflicts one at a time with the spec's resolver, counts skips in the shared
 * transfer state, then confirms the whole batch through the action in one call.
 */
package com.daltano.storage

import android.content.Context

import com.daltano.storage.callback.MultipleFilesConflictCallback
import com.daltano.storage.transfer.Conflict
import com.daltano.storage.transfer.ConflictResolution
import com.daltano.storage.transfer.TransferSpec

/**
 * Asks the spec's conflict resolver about every conflicting folder and file, stores the chosen
 * solution on each conflict and hands all of them back to [action].
 */
internal suspend fun resolveParentConflicts(
    conflictedFolders: List<MultipleFilesConflictCallback.ParentConflict>,
    conflictedFiles: List<MultipleFilesConflictCallback.ParentConflict>,
    action: MultipleFilesConflictCallback.ParentFolderConflictAction,
    context: Context,
    spec: TransferSpec,
    state: TransferState
) {
    // Folders come first, so they are resolved before files, and this same combined list is what
    // gets confirmed.
    val conflictedFilesAndFolders = conflictedFolders + conflictedFiles
    for (conflict in conflictedFilesAndFolders) {
        val targetFile = conflict.target.toStorageFile(context)
        // Directory targets are offered as folder conflicts that carry whether merging is
        // possible.
        val solution = if (conflict.target.isDirectory()) {
            spec.conflictResolver.resolve(
                Conflict.TargetFolder(targetFile, conflict.canMerge)
            )
        } else {
            spec.conflictResolver.resolve(Conflict.TargetFile(targetFile))
        }
        // Each skipped conflict adds one to the counter shared with the rest of the transfer.
        if (solution == ConflictResolution.SKIP) {
            state.filesSkipped.incrementAndGet()
        }
        // The conversion also takes canMerge into account.
        conflict.solution = solution.toV2FolderResolution(conflict.canMerge)
    }
    // Called once, after every solution is set, even when both lists are empty.
    action.confirmResolution(conflictedFilesAndFolders)
}
