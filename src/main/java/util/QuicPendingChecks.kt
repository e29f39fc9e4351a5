// Temporary declarations for the QUIC files (LossRecovery, ConnectionFactory); the QUIC client replaces this file.
package util

object Checks {
    @JvmStatic
    fun requireNotNull(value: Any?): Unit = TODO("QUIC client: connect, streams and requests against a real QUIC server")

    @JvmStatic
    fun requireParam(value: Any?, name: String): Unit = TODO("QUIC client: connect, streams and requests against a real QUIC server")

    @JvmStatic
    fun areEqual(a: Any?, b: Any?): Boolean = TODO("QUIC client: connect, streams and requests against a real QUIC server")
}

object Lists {
    @JvmStatic
    fun <T> listOf(element: T): List<T> = TODO("QUIC client: connect, streams and requests against a real QUIC server")
}
