/*
 * Types for settling several name clashes at once: each clash carries the existing target and
 * whether merging is possible, and receives its chosen resolution.
 */
package com.daltano.storage.callback

import androidx.documentfile.provider.DocumentFile
import com.daltano.storage.transfer.ConflictResolution

/** The conflicts of a copy of several files and folders into one folder. */
object MultipleFilesConflictCallback {
    /** [target] is what the folder already holds under a source's name. */
    class ParentConflict(val target: DocumentFile, val canMerge: Boolean) {
        /**
         * Reading it before a resolution is assigned throws, as with any lateinit property.
         */
        lateinit var solution: ConflictResolution
    }

    fun interface ParentFolderConflictAction {
        fun confirmResolution(resolution: List<ParentConflict>)
    }
}
