package T1

import com.google.android.gms.common.api.Status

/**
 * An exception that carries a failed Status.
 */
class StatusException(@JvmField val status: Status) :
    Exception("${status.statusCode}: ${status.statusMessage}")
