package l3

import org.json.JSONArray
import org.json.JSONObject

/**
 * One fetched config: its values, its rollouts metadata and its version.
 */
class ConfigContainer(
    @JvmField val configs: JSONObject,
    @JvmField val rolloutsMetadata: JSONArray,
    @JvmField val version: Long
)

/**
 * Holds the latest container of one kind of config.
 */
class ConfigCache(@JvmField var container: ConfigContainer?) {
    /**
     * May be null and can be replaced between calls.
     */
    fun current() = container
}
