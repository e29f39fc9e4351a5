/*
 * Routes network debug text to the java.util.logging logger named quic.
 */
package diagnostics

import java.util.logging.Logger

/**
 * Debug messages of the network code, at level FINE (hidden unless that level is enabled).
 */
object DebugLog {
    private val logger = Logger.getLogger("quic")

    @JvmStatic
    fun log(message: String) {
        logger.fine(message)
    }
}
