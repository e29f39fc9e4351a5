/*
 * Drives the client side of one peer link over a socket. sendRequest holds a ReentrantLock while
 * it writes a length-prefixed request and reads the reply through readResponse, so only one
 * request and reply pair is on the wire at a time. Any failure during a request closes the socket,
 * removes the connection from the PnsConnector and yields a 503 response.
 */
package app.peer2

import app.peer.PeerAddr
import app.peer.PeerIdentity
import app.peer.Response
import app.peer.WireUtils.checkThrowable
import app.peer.fromSocketAddr
import app.peer.newPacket
import app.peer.newPacketWithBody
import app.peer.WireUtils.readVarint
import app.peer.WireUtils.readVarintShort
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.util.concurrent.locks.ReentrantLock

class PeerConnection(
    val remotePeerId: PeerIdentity,
    private val pnsConnector: PnsConnector,
    private val socket: Socket
) {
    private val lock: ReentrantLock = ReentrantLock()

    private val remoteAddress: InetSocketAddress
        get() = try {
            socket.remoteSocketAddress as InetSocketAddress
        } catch (t: Throwable) {
            checkThrowable(t)
            throw IllegalStateException(t)
        }

    fun close() {
        try {
            socket.close()
        } catch (t: Throwable) {
            checkThrowable(t)
        } finally {
            // This runs even when closing the socket throws, so the connector is always told to
            // drop this connection once close is called.
            pnsConnector.removeConnection(this)
        }
    }

    val isConnected: Boolean
        get() = socket.isConnected

    @Throws(IOException::class)
    fun readResponse(): Response {
        val inputStream = socket.getInputStream()
        // A -1 from either varint reader is raised as an EOF IllegalStateException, which
        // sendRequest turns into a 503.
        val status = readVarintShort(inputStream)

        if (status.toInt() == -1) {
            throw IllegalStateException("EOF")
        }
        val bodyLength = readVarint(inputStream)
        if (bodyLength == -1) {
            throw IllegalStateException("EOF")
        }
        // The body grows as its bytes arrive, so the length the peer declares reserves no memory
        // by itself; a negative length throws here.
        val body = ByteArrayOutputStream(minOf(bodyLength, CHUNK_SIZE))
        val chunk = ByteArray(CHUNK_SIZE)
        while (body.size() < bodyLength) {
            // Each read asks for at most the bytes still missing, so no byte of a later message is
            // consumed; for example, a bodyLength of 10000 reads up to 8192 bytes, then the
            // remaining 1808.
            val read = inputStream.read(chunk, 0, minOf(chunk.size, bodyLength - body.size()))
            if (read < 0) {
                // If the stream ends mid-body, a bodiless packet with status 140 is returned
                // instead of the partial body.
                return newPacket(140)
            }
            body.write(chunk, 0, read)
        }
        return newPacketWithBody(status, ByteBuffer.wrap(body.toByteArray()))
    }

    val peerAddress: PeerAddr
        get() = fromSocketAddr(remotePeerId, remoteAddress)

    fun sendRequest(data: ByteArray): Response {
        lock.lock()
        try {
            val outputStream = socket.getOutputStream()
            // The frame is a varint of the byte count followed by the bytes, which is the shape
            // PeerSession.serve reads with readVarint before answering.
            outputStream.write(TlsServerFactory.encodeVarint(data.size).array())
            outputStream.write(data)
            outputStream.flush()
            return readResponse()
        } catch (t: Throwable) {
            checkThrowable(t)
            close()
            return newPacket(503)
        } finally {
            lock.unlock()
        }
    }

    companion object {
        private const val CHUNK_SIZE = 8192
    }
}
