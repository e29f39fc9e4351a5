// Temporary declarations for TransportParameter; the QUIC client replaces this file.
package enums

class IdMap

object IdMaps {
    @JvmStatic
    fun <E> of(values: Array<E>): IdMap = TODO("QUIC client: connect, streams and requests against a real QUIC server")
}
