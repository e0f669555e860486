/*
 * Drives PluginHandler's roles under Robolectric. These are the share call and its replies, review
 * requests with and without the store app, and rollout parsing from two config caches. They also
 * include child lookup by bound flags, flow operators, a provider reading holders and the
 * measurement intents. The share and review tests play the system's part by hand.
 */
package app.plugins

import android.app.Activity
import android.content.*
import android.content.pm.PackageInfo
import android.os.Bundle
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View

import app.intent.*

import dev.fluttercommunity.plus.share.SharePlusPendingIntent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.runBlocking

import kotlin.coroutines.EmptyCoroutineContext

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

import A1.Sharer
import G3.ReplyResult
import H3.MethodCall
import T1.StatusException
import U.Condition
import h2.ValueHolder
import k3.RemoteConfigException
import l3.ConfigCache
import l3.ConfigContainer
import o3.RolloutAssignment
import p1.Delegate
import p2.ReviewService
import p2.StoreReviewService
import p3.ContextStore
import r0.BoundsCallback
import u3.ShareResultManager

@RunWith(RobolectricTestRunner::class)
class PluginHandlerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun shareRepliesWithTheChosenTarget() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = ShareResultManager()
        val handler = PluginHandler(Sharer(activity), manager)
        val replies = ArrayList<Any?>()
        val text = mapOf("text" to "hello", "subject" to "greeting")
        handler.onMethodCall(MethodCall("share", text), ReplyResult { replies.add(it) })
        val sheet = shadowOf(activity).nextStartedActivityForResult
        val inner = sheet.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("hello", inner.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("greeting", inner.getStringExtra(Intent.EXTRA_SUBJECT))
        val target = ComponentName("com.example", "com.example.Target")
        // The broadcast must land before the sheet's result, because the reply reads what the
        // receiver stored.
        SharePlusPendingIntent().onReceive(activity, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, target))
        assertTrue(manager.onActivityResult(sheet.requestCode, Activity.RESULT_OK, null))
        assertEquals(listOf<Any?>(target.flattenToString()), replies)

        replies.clear()
        // After these two calls, the replies are the unavailable string and then an error whose
        // code is Share failed, from the call without text.
        handler.onMethodCall(MethodCall("share", text), ReplyResult { replies.add(it) })
        handler.onMethodCall(MethodCall("share", mapOf<String, Any>()), ReplyResult { replies.add(it) })
        assertEquals("dev.fluttercommunity.plus/share/unavailable", replies[0])
        assertEquals("Share failed", (replies[1] as List<*>)[0])
        // An unknown method answers notImplemented, which the stub reply records as null.
        repeat(2) { handler.onMethodCall(MethodCall("other", text), ReplyResult { replies.add(it) }) }
        assertEquals(listOf(null, null), replies.drop(2))
        // Arguments that are not a map throw instead of replying.
        assertThrows(IllegalArgumentException::class.java) {
            handler.onMethodCall(MethodCall("share", "hello"), ReplyResult { })
        }
    }

    @Test
    fun reviewFailsWithoutTheStoreAndCompletesThroughIt() {
        // Without the store package the connection is null, and the task fails at once with status
        // code -1; its message names ERROR_PLAY_STORE_NOT_FOUND.
        val error = PluginHandler(ReviewService(app)).requestInAppReview().exception as StatusException
        assertEquals(-1, error.status.statusCode)
        assertTrue(error.message!!.matches(Regex("-1: Review Error\\(-1\\): .*ERROR_PLAY_STORE_NOT_FOUND.*")))

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        val store = ComponentName("com.android.vending", "Review")
        shadowOf(app).setComponentNameAndServiceForBindService(store, StoreReviewService())
        val service = ReviewService(app)
        val task = PluginHandler(service).requestInAppReview()
        val connection = service.connection!!
        // The connection's thread is idled before and after the main looper. Robolectric delivers
        // onServiceConnected on the main looper, and that callback posts the queued requests back
        // to the connection's thread.
        for (looper in listOf(connection.handler().looper, Looper.getMainLooper(), connection.handler().looper)) {
            shadowOf(looper).idle()
        }
        assertEquals(app.packageName, (task.result as Bundle).getString("package.name"))
        // Once the task completes, its source is removed, so no source stays registered.
        assertTrue(connection.pendingSources.isEmpty())
    }

    @Test
    fun rolloutsTakeThePrimaryValueThenTheSecondary() {
        val primary = ConfigCache(ConfigContainer(JSONObject("""{"a":"1"}"""), JSONArray(), 1))
        val secondary = ConfigCache(ConfigContainer(JSONObject("""{"a":"x","b":"2"}"""), JSONArray(), 1))
        val handler = PluginHandler(primary, secondary, 0, false)
        val rollouts = JSONArray(
            """[{"rolloutId":"r1","variantId":"v1","affectedParameterKeys":["a","b"]},
            {"rolloutId":"r2","variantId":"v2","affectedParameterKeys":["b"]},
            {"rolloutId":"r3","variantId":"v3","affectedParameterKeys":[]}]"""
        )
        val state = handler.parseRollouts(ConfigContainer(JSONObject(), rollouts, 7))
        val r1 = RolloutAssignment("r1", "v1", "a", "1", 7)
        // Each rollout gets one assignment from its first affected key, with version 7 from the
        // container. r1 takes a = 1 from the primary over x. r2 takes b = 2 from the secondary,
        // since the primary lacks b. r3 has no keys and gets an empty key and value.
        assertEquals(setOf(r1, r1.copy("r2", "v2", "b", "2"), r1.copy("r3", "v3", "", "")), state.assignments)
        val noVariant = JSONArray("""[{"rolloutId":"r1","affectedParameterKeys":[]}]""")
        // A rollout without variantId fails the whole parse.
        assertThrows(RemoteConfigException::class.java) {
            handler.parseRollouts(ConfigContainer(JSONObject(), noVariant, 7))
        }
    }

    @Test
    fun findsTheChildWithinTheParentsBounds() {
        val views = listOf(-20 to 30, 10 to 90, 80 to 150, -50 to -10).map { (start, end) ->
            View(app).apply { left = start; right = end }
        }
        val handler = PluginHandler(object : BoundsCallback {
            override fun parentStart() = 0
            override fun parentEnd() = 100
            override fun childAt(index: Int) = views[index]
            override fun childStart(view: View) = view.left
            override fun childEnd(view: View) = view.right
        })
        // 3 in the lowest group means start >= parent start, and 6 in the top group means end <=
        // parent end, so the child lies fully inside 0..100.
        val inside = 0x6003
        // 4 in the second group means start < parent end, and 1 in the third means end > parent
        // start, so the child overlaps 0..100.
        val visible = 0x0140
        // Scanning 0 to 3, views[0] (-20..30) only overlaps and is kept as a fallback; views[1]
        // (10..90) is inside and is returned at once.
        assertSame(views[1], handler.findMatchingChild(0, 4, inside, visible))
        // Zero preferred flags skip the inside check, so the last overlapping child wins: views[2]
        // (80..150), since views[3] (-50..-10) ends before 0.
        assertSame(views[2], handler.findMatchingChild(0, 4, 0, visible))
        // This scans from 3 down to 1, with the end index excluded. views[3] misses, while
        // views[2] and then views[1] overlap, so the last one met, views[1], is returned.
        assertSame(views[1], handler.findMatchingChild(3, 0, 0, visible))
        assertNull(handler.findMatchingChild(2, 2, inside, visible))
    }

    @Test
    fun flowsCatchErrorsAndPassValuesWhileTheConditionHolds() = runBlocking<Unit> {
        val action: suspend FlowCollector<Any?>.(Throwable) -> Unit = { emit(it.message) }
        val failing = flow { emit(1); throw IllegalStateException("boom") }
        // The action turns the thrown error into an emitted value after the 1 already sent.
        assertEquals(listOf(1, "boom"), PluginHandler(action, 8, failing).toList())
        assertThrows(IllegalArgumentException::class.java) {
            // An exception thrown by the downstream collector is not caught and reaches the
            // caller.
            runBlocking { PluginHandler(action, 8, flowOf(1)).collect { if (it == 1) throw IllegalArgumentException() } }
        }
        val whileSmall = PluginHandler(Condition { (it as Int) < 3 }, 0, Delegate(flowOf(1, 2, 3, 1), 0, null))
        // Values pass while below 3; the flow stops at 3, so the later 1 never arrives.
        assertEquals(listOf(1, 2), whileSmall.toList())
    }

    @Test
    fun providerReadsTheHoldersOnEachCall() {
        val coroutine = ValueHolder(EmptyCoroutineContext)
        val handler = PluginHandler(coroutine, 0, ValueHolder(app))
        handler.get()
        // A change made after the first get() shows in the next, so the holder is read on each
        // call.
        coroutine.value = Dispatchers.IO
        assertSame(Dispatchers.IO, (handler.get() as ContextStore).coroutineContext)
    }

    @Test
    fun intentsKeepTheSourceAndTriggerAndRefresh() = runBlocking<Unit> {
        val holder = ProcessorHolder(MeasurementProcessor())
        val source = Uri.parse("https://a.example/s")
        val trigger = Uri.parse("https://a.example/t")
        val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        ProcessInputEvent(holder, source, event)(this)
        ProcessUri(holder, trigger)(this)
        assertEquals(listOf(Pair(source, event)), holder.processor.sources)
        assertEquals(listOf(trigger), holder.processor.triggers)
        assertEquals(2, RefreshSession(holder)(this))
    }
}
