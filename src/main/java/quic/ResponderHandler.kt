/*
 * Runs the answering side of one stream the peer opened. Bytes arrive in receive, StreamState cuts
 * them into whole frames, and the state's onFrame either echoes a protocol line or passes a
 * payload to the Responder. Finishing the state, on normal end, abrupt end or failure, makes it
 * drop anything still buffered. The last selected protocol decides which Responder notifications
 * complete and cancel send, and none is sent if no protocol was ever selected.
 */
package quic

import app.peer.Protocol
import app.peer.Responder
import app.peer.WireUtils
import diagnostics.DebugLog
import java.net.ProtocolException
import java.nio.ByteBuffer

/**
 * Answers a stream the peer opened. Each protocol line it sends is echoed (multistream-select)
 * and announced to the node's Responder, which resets the stream with code 100 when no handler
 * has the protocol; every other frame goes to the handler of the protocol selected last.
 */
class ResponderHandler private constructor(private val stream: Stream, private val responder: Responder) : StreamHandler {
    @Volatile
    private var protocol: Protocol? = null

    private val state = object : StreamState() {
        override fun onFrame(stream: Stream, frame: ByteBuffer) {
            val bytes = ByteArray(frame.remaining())
            frame.get(bytes)
            if (StreamState.reader.isEnd(ByteBuffer.wrap(bytes))) {
                // Drops the trailing newline, so a frame "/x/1\n" selects protocol "/x/1".
                val selected = Protocol(String(bytes, 0, bytes.size - 1, Charsets.UTF_8), true)
                protocol = selected
                stream.writeOutput(false, *WireUtils.encodeProtocols(selected))
                responder.notifyOpened(stream, selected)
            } else {
                // A payload that comes before any protocol line throws, and receive turns that
                // into a pause with code 500.
                responder.respond(stream, protocol ?: throw ProtocolException("no protocol selected"), bytes)
            }
        }
    }

    override fun receive(data: ByteBuffer) {
        try {
            StreamState.receive(state, stream, data)
        } catch (throwable: Throwable) {
            DebugLog.log("$stream failed: $throwable")
            state.finish()
            stream.pause(500L)
        }
    }

    override fun complete() {
        state.finish()
        protocol?.let { responder.notifyClosed(stream, it) }
    }

    override fun cancel() {
        state.finish()
        protocol?.let { responder.notifyReset(stream, it) }
    }

    override fun isRequestResponse(): Boolean = false

    companion object {
        fun create(stream: Stream, responder: Responder): StreamHandler = ResponderHandler(stream, responder)
    }
}
