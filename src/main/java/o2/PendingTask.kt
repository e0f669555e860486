package o2

/**
 * A result that arrives later; it completes once, and a listener added after that runs at once.
 */
class PendingTask {
    @JvmField
    var result: Any? = null
    @JvmField
    var exception: Exception? = null
    @JvmField
    var complete = false

    private val listeners = ArrayList<(PendingTask) -> Unit>()

    /**
     * Check and add share one lock, so a listener is queued before finish or run here, never
     * skipped.
     */
    fun addListener(listener: (PendingTask) -> Unit) {
        synchronized(this) {
            if (!complete) {
                listeners.add(listener)
                return
            }
        }
        listener(this)
    }

    /**
     * Only the first finish counts.
     */
    fun finish(result: Any?, exception: Exception?) {
        synchronized(this) {
            if (complete) return
            this.result = result
            this.exception = exception
            complete = true
        }
        // Listeners run on the finishing thread, outside the lock.
        listeners.forEach { it(this) }
        listeners.clear()
    }
}

/**
 * Completes its task.
 */
class PendingTaskSource {
    @JvmField
    val task = PendingTask()

    fun setResult(result: Any?) = task.finish(result, null)

    fun setException(e: Exception) = task.finish(null, e)
}
