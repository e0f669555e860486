// Stand-in for the host engine's reply to one method call.
package G3

import H3.MethodResult

/**
 * Hands each answer to reply: the value, the error as a list of code, message and details, or null.
 */
class ReplyResult(private val reply: (Any?) -> Unit) : MethodResult {
    override fun success(result: Any?) = reply(result)

    override fun error(code: String, message: String?, details: Any?) = reply(listOf(code, message, details))

    override fun notImplemented() = reply(null)
}
