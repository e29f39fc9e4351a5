/*
 * Serves one inbound peer on a daemon thread started at construction. serve registers the session
 * with the ConnectionListener, then loops: it reads a varint-length-prefixed request and answers
 * with a varint pair of status and body length, followed by the body. An empty request asks the
 * BlockStore for its latest id, and an 8-byte request asks for the block with that encoded id. The
 * loop ends at end of stream or on any throwable, and close then deregisters the session.
 */
package app.peer2

import app.peer.BlockIds
import app.peer.PeerAddr
import app.peer.PeerIdentity
import app.peer.Response
import app.peer.WireUtils.checkThrowable
import app.peer.fromSocketAddr
import app.peer.newPacket
import app.peer.newPacketWithBody
import app.peer.WireUtils.readVarint
import app.store.BlockStore
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketException
import java.nio.ByteBuffer
import java.nio.channels.Channels

class PeerSession(
    private val pnsServer: ConnectionListener,
    private val blockStore: BlockStore,
    private val socket: Socket,
    private val remotePeerId: PeerIdentity
) {
    /**
     * The thread starts in init, which runs after this initializer, so serve sees every field
     * already set.
     */
    private val worker: Thread = Thread(Runnable { serve() })

    private fun serve() {
        pnsServer.addConnection(this)
        try {
            socket.getInputStream().use { input ->
                socket.getOutputStream().use { output ->
                    while (socket.isConnected) {
                        val bodyLength = readVarint(input)
                        if (bodyLength == -1) {
                            break
                        }
                        // Requests longer than 8 bytes are drained so the stream stays aligned on
                        // the next length prefix, then answered with 400; a 20-byte request, for
                        // example, consumes all 20 bytes first.
                        val response = if (bodyLength > 8) {
                            discard(input, bodyLength)
                            newPacket(400)
                        } else {
                            // A length of 0 to 8 is read in full; the loop stops early only at end
                            // of stream, leaving the rest of the buffer zero.
                            val buffer = ByteBuffer.allocate(bodyLength)
                            val channel = Channels.newChannel(input)
                            while (buffer.hasRemaining() && channel.read(buffer) != -1);
                            buffer.rewind()
                            val result = buffer.array()

                            handleRequest(result)
                        }
                        val bodyBuffer = response.body
                        val out = Channels.newChannel(output)
                        // Status and body capacity go out together, matching
                        // PeerConnection.readResponse, which reads a varint short and then a
                        // varint length.
                        out.write(
                            TlsServerFactory.encodeVarintPair(
                                response.status,
                                bodyBuffer.capacity()
                            )
                        )
                        out.write(bodyBuffer)
                        output.flush()
                    }
                }
            }
        } catch (sx: SocketException) {
        } catch (t: Throwable) {
            // Other throwables go through checkThrowable; whichever way the loop exits, the
            // finally block closes the session.
            checkThrowable(t)
        } finally {
            close()
        }
    }

    private fun discard(input: InputStream, length: Int) {
        val scratch = ByteArray(4096)
        var remaining = length
        while (remaining > 0) {
            val read = input.read(scratch, 0, minOf(remaining, scratch.size))
            // End of stream stops the drain even when bytes remain, and the caller still sends its
            // 400.
            if (read == -1) {
                break
            }
            remaining -= read
        }
    }

    private fun handleRequest(request: ByteArray): Response {
        try {
            // An empty request returns 404 when the store has no latest id, otherwise 200 with
            // that id in its BlockIds encoding.
            if (request.size == 0) {
                val latest = blockStore.latestId()
                if (latest == null) {
                    return newPacket(404)
                } else {
                    return newPacketWithBody(200, ByteBuffer.wrap(BlockIds.encode(latest)))
                }
            }

            // A request of 1 to 7 bytes gets 400, since only exactly 8 bytes go to
            // BlockIds.decode.
            if (request.size != 8) {
                return newPacket(400);
            }

            val id: Long = BlockIds.decode(request)

            val body = blockStore[id]

            return if (body == null) {
                newPacket(404)
            } else {
                newPacketWithBody(200, body)
            }
        } catch (t:Throwable) {
            // Any throwable from decoding or the store becomes a 500 reply, so serve answers and
            // keeps looping.
            return newPacket(500);
        }
    }

    private val remoteAddress: InetSocketAddress
        get() = socket.remoteSocketAddress as InetSocketAddress

    fun close() {
        // Deregistration happens on every call, before the socket is closed; the isClosed check
        // keeps a repeat call from closing it again.
        pnsServer.removeConnection(this)
        if (!socket.isClosed) {
            try {
                socket.close()
            } catch (t: Throwable) {
                checkThrowable(t)
            }
        }
    }

    val isConnected: Boolean
        get() = socket.isConnected

    val peerAddress: PeerAddr
        get() = fromSocketAddr(remotePeerId, remoteAddress)

    init {
        // As a daemon, this thread does not keep the JVM running after other threads end.
        worker.setDaemon(true)
        worker.start()
    }
}
