package r3

/**
 * Provides a value.
 */
interface Provider {
    fun get(): Any
}
