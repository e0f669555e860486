/*
 * Answers a pending share call once the share sheet closes, replying with the target that
 * SharePlusPendingIntent stored.
 */
package u3

import android.content.Intent

import dev.fluttercommunity.plus.share.SharePlusPendingIntent

import G3.ReplyResult

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Answers the pending share call with the chosen target once the share sheet closes.
 */
class ShareResultManager {
    companion object {
        const val REQUEST_CODE = 0x5873
    }

    @JvmField
    val ready = AtomicBoolean(true)
    @JvmField
    var callback: ReplyResult? = null

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_CODE) {
            return false
        }
        // Only a call made while ready is false answers and clears the callback; a repeat still
        // returns true but sends no reply.
        if (ready.compareAndSet(false, true)) {
            callback?.success(SharePlusPendingIntent.result)
            callback = null
        }
        return true
    }
}
