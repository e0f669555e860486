/*
 * Stores the component that the share sheet reports as chosen in a shared static string, for
 * ShareResultManager to read.
 */
package dev.fluttercommunity.plus.share

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

/**
 * Keeps the target that the share sheet reports as chosen.
 */
class SharePlusPendingIntent : BroadcastReceiver() {
    companion object {
        @JvmField
        var result = ""
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The component is flattened as package/class; the result is empty when the extra is
        // absent.
        result = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName::class.java)
            ?.flattenToString() ?: ""
    }
}
