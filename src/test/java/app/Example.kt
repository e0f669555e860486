/*
 * Runs the plug-in end to end under Robolectric and prints each result. It covers a share through
 * the sheet with a chosen target, a review request on a device without the store app, and the
 * measurement intents against a recording processor.
 */
package app

import android.app.Activity
import android.content.*
import android.net.Uri
import android.view.MotionEvent

import app.intent.*
import app.plugins.PluginHandler

import dev.fluttercommunity.plus.share.SharePlusPendingIntent

import kotlinx.coroutines.runBlocking

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

import A1.Sharer
import G3.ReplyResult
import H3.MethodCall
import p2.ReviewService
import u3.ShareResultManager

/**
 * The start: plays the host engine and the device, and prints what comes back.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() = runBlocking<Unit> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = ShareResultManager()
        val call = MethodCall("share", mapOf("text" to "Hello from the plug-in"))
        PluginHandler(Sharer(activity), manager).onMethodCall(call, ReplyResult { println("share reply: $it") })
        val sheet = shadowOf(activity).nextStartedActivityForResult
        println("share sheet: ${sheet.intent}")
        val chosen = ComponentName("com.example.mail", "com.example.mail.Compose")
        // Robolectric shows no sheet, so the target's broadcast and then the sheet's result are
        // played by hand, in that order.
        SharePlusPendingIntent().onReceive(activity, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chosen))
        manager.onActivityResult(sheet.requestCode, Activity.RESULT_OK, null)

        // The store package is not installed here, so the task has already failed when it is read.
        val task = PluginHandler(ReviewService(activity)).requestInAppReview()
        println("review: complete=${task.complete}, error=${task.exception?.message}")

        val holder = ProcessorHolder(MeasurementProcessor())
        val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        ProcessInputEvent(holder, Uri.parse("https://ads.example/s"), event)(this)
        ProcessUri(holder, Uri.parse("https://ads.example/t"))(this)
        // Prints 2: one source and one trigger recorded.
        println("refresh: ${RefreshSession(holder)(this)}")
    }
}
