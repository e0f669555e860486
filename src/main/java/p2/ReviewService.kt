package p2

import android.content.Context
import android.content.pm.PackageManager

import D1.PlayLogger

/**
 * Requests reviews for the app's package; connects only when the store app is installed.
 */
class ReviewService(context: Context) {
    companion object {
        @JvmField
        val logger = PlayLogger("ReviewService")
    }

    @JvmField
    val packageName: String = context.packageName
    /**
     * Null when the store package is missing, so no request for this service can bind.
     */
    @JvmField
    val connection: ReviewConnection? = try {
        context.packageManager.getPackageInfo("com.android.vending", 0)
        ReviewConnection(context)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
