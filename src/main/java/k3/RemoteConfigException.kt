package k3

/**
 * A failure of remote config.
 */
class RemoteConfigException(message: String, cause: Throwable?) : Exception(message, cause)
