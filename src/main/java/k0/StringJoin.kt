/*
 * Concatenates its arguments in order with no separator.
 */
package k0

/**
 * Joins strings.
 */
object StringJoin {
    @JvmStatic
    fun concat(vararg parts: String) = parts.joinToString("")
}
