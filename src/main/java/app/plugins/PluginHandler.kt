/*
 * Packs several unrelated handlers into one class: each constructor sets a `kind` tag and fills
 * two untyped slots, `primary` and `secondary`, and each method casts those slots to the types it
 * expects. So a method works only on an instance from a matching constructor: view-bounds search
 * on the BoundsCallback one, review requests on the ReviewService one, and method calls on the
 * Sharer one. Rollout parsing needs two ConfigCaches, and `get` needs two ValueHolders. `collect`
 * branches on `kind`. Calling a method on an instance whose slots hold other types fails at the
 * cast.
 */
package app.plugins

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LongSparseArray
import android.view.View

import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.ads.BoundFlags

import dev.fluttercommunity.plus.share.SharePlusPendingIntent

import java.util.Locale
import java.util.PriorityQueue

import kotlin.coroutines.CoroutineContext

import org.json.JSONException

import A1.Sharer
import D1.PlayLogger
import G3.ReplyResult
import H3.MethodCall
import H3.MethodCallHandler
import H3.MethodResult
import T1.StatusException
import U.Condition
import c2.TaskHelper
import h2.ValueHolder
import k0.StringJoin
import k3.RemoteConfigException
import l3.ConfigCache
import l3.ConfigContainer
import o2.PendingTask
import o2.PendingTaskSource
import o3.AssignmentBuilder
import o3.RolloutsState
import p1.Delegate
import p2.RequestTask
import p2.ReviewService
import p3.ContextStore
import p3.ForwardingCollector
import r0.BoundsCallback
import r2.ReviewErrors
import r3.Provider
import u3.ShareResultManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import x4.collectCatching
import y4.AbortFlowException

class PluginHandler : Provider, MethodCallHandler, Flow<Any?> {
    companion object {
        /**
         * Process-wide slot, exposed to Java as a plain static field; it stays null until
         * something assigns it.
         */
        @JvmField
        var instance: PluginHandler? = null
    }

    /**
     * Fixed at construction; only `collect` reads it, where 8 selects the error-catching branch
     * and any other value selects the forwarding branch.
     */
    @JvmField
    val kind: Int
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Argument order differs from the next constructor: here the secondary slot comes first.
     */
    constructor(secondary: Any?, kind: Int, primary: Any?) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    constructor(primary: Any?, secondary: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Kind 2: `primary` holds the service that `requestInAppReview` reads, and `secondary` holds a
     * Handler bound to the main thread.
     */
    constructor(service: ReviewService) {
        kind = 2
        secondary = Handler(Looper.getMainLooper())
        primary = service
    }

    constructor(share: Sharer, manager: ShareResultManager) {
        kind = 6
        primary = share
        secondary = manager
    }

    /**
     * Kind 7: starts with an empty long-keyed sparse array and an empty priority queue. Without a
     * comparator, the queue needs Comparable elements.
     */
    constructor() {
        kind = 7
        primary = LongSparseArray<Any?>()
        secondary = PriorityQueue<Any>()
    }

    /**
     * Kind 4: one BoundFlags object is created here and reused for every child test in
     * `findMatchingChild`, starting with no flags set.
     */
    constructor(callback: BoundsCallback) {
        kind = 4
        primary = callback
        val flags = BoundFlags()
        flags.flags = 0
        secondary = flags
    }

    /**
     * Walks child indices from `start` toward `end`, excluding `end`. It returns the first child
     * whose bounds satisfy `preferredFlags`, or else the last child that satisfied
     * `acceptableFlags`, or null. With start 0 and end 3, if only children 1 and 2 are acceptable,
     * it returns child 2. With start 2 and end -1, it visits 2, 1, 0. With start equal to end, it
     * returns null at once.
     */
    fun findMatchingChild(start: Int, end: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val callback = primary as BoundsCallback
        val parentStart = callback.parentStart()
        val parentEnd = callback.parentEnd()

        // Gives a descending walk when `end` is below `start`. The loop stops only on exact
        // equality with `end`.
        val step = if (end > start) 1 else -1

        var result: View? = null
        var i = start
        while (i != end) {
            val v = callback.childAt(i)
            val childStart = callback.childStart(v)
            val childEnd = callback.childEnd(v)

            // The shared flags object is overwritten for each child, so calls on one instance must
            // not overlap.
            val flags = secondary as BoundFlags
            flags.parentStart = parentStart
            flags.parentEnd = parentEnd
            flags.childStart = childStart
            flags.childEnd = childEnd

            // a preferred match returns at once, an acceptable one keeps the last seen
            if (preferredFlags != 0) {
                flags.flags = preferredFlags
                if (flags.boundsMatch()) return v
            }
            if (acceptableFlags != 0) {
                flags.flags = acceptableFlags
                if (flags.boundsMatch()) result = v
            }

            i += step
        }

        return result
    }

    /**
     * Turns each rollout entry into an assignment with its rolloutId, variantId, first affected
     * key, a resolved value and the container's version. Empty metadata gives an empty state. A
     * missing rolloutId, variantId or key array raises JSONException, which fails the whole parse
     * as RemoteConfigException.
     */
    @Throws(RemoteConfigException::class)
    fun parseRollouts(container: ConfigContainer): RolloutsState {
        val rolloutsMetadata = container.rolloutsMetadata
        val version = container.version
        val assignments = HashSet<Any>()
        try {
            for (index in 0 until rolloutsMetadata.length()) {
                val rollout = rolloutsMetadata.getJSONObject(index)
                val rolloutId = rollout.getString("rolloutId")
                val keys = rollout.getJSONArray("affectedParameterKeys")
                if (keys.length() > 1) {
                    Log.w(
                        "FirebaseRemoteConfig",
                        String.format(
                            "Rollout has multiple affected parameter keys." +
                                    "Only the first key will be included in RolloutsState. " +
                                    "rolloutId: %s, affectedParameterKeys: %s", rolloutId, keys
                        )
                    )
                }
                // Keeps only index 0; an empty key array gives an empty key instead of an
                // exception.
                val parameterKey = keys.optString(0, "")
                // the primary cache wins, then the secondary one, else an empty value
                var value: String? = (primary as ConfigCache).current()?.let {
                    try {
                        it.configs.getString(parameterKey)
                    } catch (ignored: JSONException) {
                        null
                    }
                }
                // For example, a key absent from the primary configs makes `getString` throw,
                // which yields null here. The secondary cache is then tried, and if its
                // `current()` is null too, the value becomes empty.
                if (value == null) {
                    value = (secondary as ConfigCache).current()?.let {
                        try {
                            it.configs.getString(parameterKey)
                        } catch (ignored: JSONException) {
                            null
                        }
                    } ?: ""
                }
                val builder = AssignmentBuilder()
                if (rolloutId == null) {
                    throw NullPointerException("Null rolloutId")
                }
                builder.rolloutId = rolloutId
                val variantId = rollout.getString("variantId")
                if (variantId == null) {
                    throw NullPointerException("Null variantId")
                }
                builder.variantId = variantId
                if (parameterKey == null) {
                    throw NullPointerException("Null parameterKey")
                }
                builder.parameterKey = parameterKey
                builder.parameterValue = value
                builder.version = version
                builder.setBits = builder.setBits or 1
                assignments.add(builder.build())
            }
            return RolloutsState(assignments)
        } catch (e: JSONException) {
            throw RemoteConfigException(
                "Exception parsing rollouts metadata to create RolloutsState.",
                e
            )
        }
    }

    /**
     * Has two outcomes. With no service connection, it returns an already-failed task carrying a
     * status with code -1. Otherwise it registers a new pending source with the connection, posts
     * the request to the connection's handler, and returns the source's task before that work has
     * run.
     */
    fun requestInAppReview(): PendingTask {
        val service = primary as ReviewService

        ReviewService.logger.info("requestInAppReview (%s)", service.packageName)
        return if (service.connection == null) {
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e(
                    "PlayCore",
                    PlayLogger.format(
                        ReviewService.logger.prefix,
                        "Play Store app is either not installed or not the official version",
                        arrayOf<Any>()
                    )
                )
            }
            val messages = ReviewErrors.messages
            // The message is "Review Error(-1): " followed by the -1 entry's text and anchor when
            // the messages map has one, or by nothing otherwise.
            val s = String.format(
                Locale.getDefault(),
                "Review Error(%d): %s",
                -1,
                if (!messages.containsKey(-1)) ""
                else StringJoin.concat(
                    messages[-1] as String,
                    " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#",
                    ReviewErrors.anchors[-1] as String,
                    ")"
                )
            )

            TaskHelper.forException(
                StatusException(Status(-1, s, null, null))
            )
        } else {
            val source = PendingTaskSource()
            val connection = service.connection
            val request = RequestTask(service, source, source, 0)
            // Adding the source and attaching its listener inside one lock block keeps the two
            // steps together with respect to other code holding `connection.lock`.
            synchronized(connection.lock) {
                connection.pendingSources.add(source)
                source.task.addListener(Delegate(connection, 2, source))
            }
            synchronized(connection.lock) {
                // Increments the count on every request; a previous value above zero only triggers
                // a debug log.
                if (connection.connectCount.getAndIncrement() > 0) {
                    if (Log.isLoggable("PlayCore", Log.DEBUG)) {
                        Log.d(
                            "PlayCore",
                            PlayLogger.format(connection.logger.prefix, "Already connected to the service.", arrayOf<Any>())
                        )
                    }
                }
            }
            // The follow-up wraps the first request and runs on the connection's handler thread,
            // so the caller never blocks on the service.
            val followUp = RequestTask(connection, source, request, 1)
            connection.handler().post(followUp)
            source.task
        }
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Kind 8 expects an upstream Flow and an error action; every other kind expects a Delegate
        // in `primary` and a Condition in `secondary`.
        when (kind) {
            8 -> {
                // collect upstream and hand any failure to the error action
                val error = collectCatching(primary as Flow<Any?>, collector)
                // A null error means upstream finished normally and the action is skipped.
                // Otherwise the action runs with the same collector, so it can still emit
                // downstream.
                if (error != null) {
                    val action = secondary as suspend FlowCollector<Any?>.(Throwable) -> Unit
                    action(collector, error)
                }
            }
            else -> {
                // A fresh wrapper is made per collection; its identity lets the catch below tell
                // this collection's abort from any other.
                val owner = ForwardingCollector(secondary as Condition, collector)
                try {
                    (primary as Delegate).collect(owner)
                } catch (e: AbortFlowException) {
                    // only an abort raised by this collector ends the flow quietly
                    if (e.owner !== owner) {
                        throw e
                    }
                }
            }
        }
    }

    /**
     * Builds a new store on each call from the holders' values at that moment, so later changes to
     * the holders show up in later calls.
     */
    override fun get(): Any {
        val context = (primary as ValueHolder).value as Context
        val coroutineContext = (secondary as ValueHolder).value as CoroutineContext
        return ContextStore(context, coroutineContext)
    }

    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        // Non-map arguments are rejected before any share state changes.
        val args = (call.arguments as? Map<*, *>) ?: throw IllegalArgumentException(
            "Map arguments expected"
        )
        val manager = secondary as ShareResultManager
        // If `ready` was true, it is swapped to false and no earlier reply is owed. If it was
        // false, an earlier callback may still be waiting and is answered first in the branch
        // below.
        if (manager.ready.compareAndSet(true, false)) {
            // clear any previous share result
            SharePlusPendingIntent.result = ""
            manager.ready.set(false)
            // The reply object must be a ReplyResult, or this cast fails. It is kept so a later
            // share outcome can be delivered to it.
            manager.callback = result as ReplyResult
        } else {
            // always provide a non-null value, if no new value is available
            manager.callback?.success("dev.fluttercommunity.plus/share/unavailable")

            // clear any previous share result
            SharePlusPendingIntent.result = ""
            manager.ready.set(false)
            manager.callback = result as ReplyResult
        }
        try {
            // Only "share" is handled. Any other method clears the stored callback, so no later
            // share outcome is delivered to a call already answered as not implemented.
            when (call.method) {
                "share" -> (primary as Sharer).share(args)
                else -> {
                    manager.callback = null
                    result.notImplemented()
                }
            }
        } catch (e: Throwable) {
            // On failure `ready` is restored to true, so the next call skips the unavailable
            // reply, and the cleared callback keeps this errored call from being answered twice.
            manager.ready.set(true)
            manager.callback = null
            result.error(
                "Share failed",
                e.message,
                e
            )
        }
    }

}
