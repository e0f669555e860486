// Stand-in for Google Play services' Status, which no registry here serves.
package com.google.android.gms.common.api

import android.app.PendingIntent

/**
 * The outcome of a Play services call: a code, a message, and how to resolve it.
 */
class Status(
    @JvmField val statusCode: Int,
    @JvmField val statusMessage: String?,
    pendingIntent: PendingIntent?,
    connectionResult: Any?
)
