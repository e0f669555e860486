package o3

/**
 * Builds one rollout assignment; bit 1 of setBits marks the version as set.
 */
class AssignmentBuilder {
    @JvmField
    var rolloutId: String? = null
    @JvmField
    var variantId: String? = null
    @JvmField
    var parameterKey: String? = null
    @JvmField
    var parameterValue: String? = null
    @JvmField
    var version = 0L
    /**
     * Set bit 1 when version is assigned; build() never looks at version's value, so 0 is allowed.
     */
    @JvmField
    var setBits = 0

    fun build(): RolloutAssignment {
        // Only version is required; the string fields may stay null.
        if (setBits and 1 == 0) {
            throw IllegalStateException("Missing required properties: version")
        }
        return RolloutAssignment(rolloutId, variantId, parameterKey, parameterValue, version)
    }
}

/**
 * One rollout's variant and the value of its parameter.
 */
data class RolloutAssignment(
    val rolloutId: String?, val variantId: String?, val parameterKey: String?, val parameterValue: String?, val version: Long
)

/**
 * The assignments of all rollouts of one config.
 */
class RolloutsState(@JvmField val assignments: Set<Any>)
