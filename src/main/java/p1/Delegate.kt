package p1

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import o2.PendingTask
import p2.ReviewConnection

/**
 * Kind 2 is a task listener that drops the source in second from the connection in first once the
 * task completes; the other kinds collect the flow held in first.
 */
class Delegate(@JvmField val first: Any?, @JvmField val kind: Int, @JvmField val second: Any?) :
    Flow<Any?>, (PendingTask) -> Unit {
    override fun invoke(task: PendingTask) {
        // Only kind 2 comes here; first must be a ReviewConnection or the cast throws.
        val connection = first as ReviewConnection
        synchronized(connection.lock) {
            connection.pendingSources.remove(second)
        }
    }

    /**
     * Every other kind: first must be a Flow, collected as is.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) = (first as Flow<Any?>).collect(collector)
}
