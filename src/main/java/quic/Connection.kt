package quic

import app.peer.PeerIdentity
import java.util.concurrent.TimeoutException

interface Connection {

    /** A new stream; handler makes the stream's handler. */
    @Throws(InterruptedException::class, TimeoutException::class)
    fun openStream(handler: (Stream) -> StreamHandler, bidirectional: Boolean): Stream

    /** The peer id the remote certificate carries. */
    fun remoteId(): PeerIdentity

    fun close()
}
