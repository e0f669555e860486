package r2

/**
 * The review error codes' messages and their anchors in the error code reference.
 */
object ReviewErrors {
    /**
     * Only code -1 has an entry; other codes look up null.
     */
    @JvmField
    val messages = mapOf(-1 to "The Play Store app is either not installed or not the official version.")
    @JvmField
    val anchors = mapOf(-1 to "ERROR_PLAY_STORE_NOT_FOUND")
}
