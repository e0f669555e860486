package D1

import android.util.Log

/**
 * Logs under "PlayCore" with a prefix naming the part that logs.
 */
class PlayLogger(@JvmField val prefix: String) {
    companion object {
        @JvmStatic
        fun format(prefix: String, message: String, args: Array<out Any>): String =
            prefix + " : " + String.format(message, *args)
    }

    fun info(format: String, vararg args: Any) {
        // Formats only when INFO is loggable for PlayCore, so silent logging skips String.format.
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", format(prefix, format, args))
        }
    }
}
