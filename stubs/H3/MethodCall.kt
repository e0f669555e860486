// Stand-in for the host engine's method channel types, which only the engine hands in.
package H3

/**
 * One call from the host engine: the method's name and its arguments.
 */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

/**
 * Answers the engine's method calls on one channel.
 */
interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}

/**
 * The reply to one method call.
 */
interface MethodResult {
    fun success(result: Any?)
    fun error(code: String, message: String?, details: Any?)
    fun notImplemented()
}
