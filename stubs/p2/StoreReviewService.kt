// Stand-in for the store app's in-app review service, bound by ReviewConnection.
package p2

import android.os.Binder
import android.os.Bundle

/**
 * Answers a review request with the review flow's details: the package that asked.
 */
class StoreReviewService : Binder() {
    fun requestInAppReview(packageName: String) = Bundle().apply { putString("package.name", packageName) }
}
