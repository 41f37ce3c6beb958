/*
 * A counter of skipped files that one transfer's steps share.
 */
package com.daltano.storage

import java.util.concurrent.atomic.AtomicInteger

/** What one transfer counts while it runs. */
internal class TransferState {
    val filesSkipped = AtomicInteger()
}
