package p3

import android.content.Context

import kotlin.coroutines.CoroutineContext

/**
 * A context paired with the coroutine context to work in.
 */
class ContextStore(@JvmField val context: Context, @JvmField val coroutineContext: CoroutineContext)
