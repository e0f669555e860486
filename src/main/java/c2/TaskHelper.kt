package c2

import o2.PendingTaskSource

/**
 * Makes tasks that are already complete.
 */
object TaskHelper {
    /**
     * Returns a task already failed with e; listeners added later run at once.
     */
    @JvmStatic
    fun forException(e: Exception) = PendingTaskSource().apply { setException(e) }.task
}
