package h2

/**
 * Holds one value that may change.
 */
class ValueHolder(@JvmField var value: Any?)
