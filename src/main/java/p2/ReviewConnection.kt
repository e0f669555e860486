/*
 * Binds to the store app's review service when needed and runs requests once it is connected.
 * run() executes a request at once when a binder is held. Otherwise it queues the request and
 * binds only for the first one queued. onServiceConnected posts to the connection's own thread,
 * which stores the binder and then runs the queue in order. pendingSources, guarded by lock, is
 * the set that task listeners remove completed sources from.
 */
package p2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder

import D1.PlayLogger

import o2.PendingTaskSource

import java.util.concurrent.atomic.AtomicInteger

/**
 * The connection to the store app's review service; requests wait on its thread until it is bound.
 */
class ReviewConnection(private val context: Context) : ServiceConnection {
    @JvmField
    val lock = Any()
    @JvmField
    val pendingSources = HashSet<PendingTaskSource>()
    @JvmField
    val connectCount = AtomicInteger()
    @JvmField
    val logger = PlayLogger("ReviewConnection")
    @JvmField
    var service: IBinder? = null

    private val queued = ArrayList<Runnable>()
    /**
     * Created on first use, starting a dedicated thread; the callbacks change service and queued
     * only on that thread.
     */
    private val handler by lazy { Handler(HandlerThread("ReviewConnection").apply { start() }.looper) }

    fun handler() = handler

    fun run(request: Runnable) {
        if (service != null) {
            request.run()
            return
        }
        queued.add(request)
        if (queued.size == 1) {
            val intent = Intent("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE")
            context.bindService(intent.setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        handler().post {
            service = binder
            queued.forEach { it.run() }
            queued.clear()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        handler().post { service = null }
    }
}
