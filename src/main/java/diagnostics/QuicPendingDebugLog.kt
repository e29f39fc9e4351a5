// Temporary declaration for LossRecovery; the QUIC client replaces this file.
package diagnostics

object DebugLog {
    @JvmStatic
    fun log(message: String): Unit = TODO("QUIC client: connect, streams and requests against a real QUIC server")
}
