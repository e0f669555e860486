package p3

import kotlinx.coroutines.flow.FlowCollector

import U.Condition
import y4.AbortFlowException

/**
 * Emits values downstream while the condition holds, then aborts the flow.
 */
class ForwardingCollector(@JvmField val condition: Condition, @JvmField val downstream: FlowCollector<Any?>) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The first failing value ends the flow: under < 3, 1, 2, 3, 1 yields 1, 2.
        if (!condition.test(value)) {
            throw AbortFlowException(this)
        }
        downstream.emit(value)
    }
}
