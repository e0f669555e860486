package U

/**
 * Whether a value may pass.
 */
fun interface Condition {
    /**
     * Suspending, so a test may wait before it answers.
     */
    suspend fun test(value: Any?): Boolean
}
