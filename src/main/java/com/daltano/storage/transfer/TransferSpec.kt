/*
 * Settings for one transfer; its ConflictResolver is asked, and may suspend, how to settle each
 * name that the target folder already holds.
 */
package com.daltano.storage.transfer

import com.daltano.storage.StorageFile

fun interface ConflictResolver {
    suspend fun resolve(conflict: Conflict): ConflictResolution
}

class TransferSpec(val conflictResolver: ConflictResolver)

/** A name that the target folder already holds. */
sealed interface Conflict {
    val target: StorageFile

    data class TargetFile(override val target: StorageFile) : Conflict
    data class TargetFolder(override val target: StorageFile, val canMerge: Boolean) : Conflict
}

enum class ConflictResolution { REPLACE, SKIP, CREATE_NEW, MERGE }
