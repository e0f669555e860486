/*
 * Starts the system share sheet for a text and optional subject; the chosen target is broadcast to
 * SharePlusPendingIntent, and the sheet's result returns under ShareResultManager's request code.
 */
package A1

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent

import dev.fluttercommunity.plus.share.SharePlusPendingIntent

import u3.ShareResultManager

/**
 * Opens the share sheet for a text; the chosen target is broadcast to SharePlusPendingIntent.
 */
class Sharer(@JvmField val activity: Activity) {
    fun share(args: Map<*, *>) {
        // A missing or non-string text makes the cast throw before anything is shown.
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, args["text"] as String)
        (args["subject"] as String?)?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
        val receiver = Intent(activity, SharePlusPendingIntent::class.java)
        // Mutable so the system can fill in the chosen component on this intent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        val sender = PendingIntent.getBroadcast(activity, 0, receiver, flags).intentSender
        activity.startActivityForResult(Intent.createChooser(intent, null, sender), ShareResultManager.REQUEST_CODE)
    }
}
