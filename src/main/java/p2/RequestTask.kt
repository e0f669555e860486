package p2

import o2.PendingTaskSource

/**
 * Kind 1 hands the request to the connection; kind 0 asks the bound service for the review and
 * answers the source. Any failure fails the source.
 */
class RequestTask(
    @JvmField val target: Any?, @JvmField val source: PendingTaskSource, @JvmField val next: Any?, @JvmField val kind: Int
) : Runnable {
    override fun run() {
        try {
            when (kind) {
                1 -> (target as ReviewConnection).run(next as Runnable)
                else -> {
                    val review = target as ReviewService
                    // With no store app, or before binding, this throws and the catch fails
                    // source.
                    val service = review.connection!!.service as StoreReviewService
                    (next as PendingTaskSource).setResult(service.requestInAppReview(review.packageName))
                }
            }
        } catch (e: Exception) {
            // Kind 0 answers next on success, but every failure goes to source.
            source.setException(e)
        }
    }
}
