/*
 * Forwards transfer events into a producer channel, raising a shared flag on completion and
 * attaching skipped statistics to the Completed event.
 */
package com.daltano.storage

import com.daltano.storage.transfer.TransferEvent

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class TransferFlowCollector(
    private val finished: Ref.BooleanRef,
    private val scope: ProducerScope<TransferEvent>,
    private val state: TransferState
) : FlowCollector<TransferEvent> {

    override suspend fun emit(value: TransferEvent) {
        if (value is TransferEvent.Completed) {
            // Set before sending, so the flag is raised even if the send suspends or fails.
            finished.element = true
            scope.send(value.withSkippedStats(state))
        } else {
            scope.send(value)
        }
    }
}
