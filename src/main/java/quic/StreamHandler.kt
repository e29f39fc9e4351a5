/*
 * Lets a stream pass data, a normal end and an abrupt end to whatever handles it.
 */
package quic

import java.nio.ByteBuffer

/**
 * Receives what arrives on one stream. A request-response handler gets no data: the stream
 * keeps it for Stream.request.
 */
interface StreamHandler {
    fun complete()

    fun receive(data: ByteBuffer)

    fun isRequestResponse(): Boolean

    fun cancel()
}
