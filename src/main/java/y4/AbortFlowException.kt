package y4

import kotlinx.coroutines.CancellationException

/**
 * Ends a flow early; owner is the collector that ended it.
 */
class AbortFlowException(@JvmField val owner: Any) : CancellationException("Flow was aborted")
