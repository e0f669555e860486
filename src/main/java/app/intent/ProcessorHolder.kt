package app.intent

/**
 * Holds the processor that the measurement intents hand their work to.
 */
class ProcessorHolder(@JvmField val processor: MeasurementProcessor)
