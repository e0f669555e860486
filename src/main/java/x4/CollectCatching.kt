package x4

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the flow into the collector and returns what the flow threw, or null when it completed;
 * what the collector throws is thrown on.
 */
suspend fun collectCatching(flow: Flow<Any?>, collector: FlowCollector<Any?>): Throwable? {
    var downstream: Throwable? = null
    try {
        flow.collect {
            try {
                collector.emit(it)
            } catch (e: Throwable) {
                // Marks the error as the collector's, so the outer catch rethrows it rather than
                // returning it.
                downstream = e
                throw e
            }
        }
    } catch (e: Throwable) {
        if (downstream != null) {
            throw e
        }
        return e
    }
    return null
}
