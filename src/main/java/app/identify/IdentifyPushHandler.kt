package app.identify

import app.peer.ProtocolHandler
import quic.Stream

/**
 * Takes /ipfs/id/push/1.0.0 messages. The node keeps no records of other peers, so what a peer
 * pushes is taken and dropped.
 */
class IdentifyPushHandler : ProtocolHandler {
    override fun handle(stream: Stream, data: ByteArray) {}

    override fun handleOpened(stream: Stream) {}

    override fun handleClosed(stream: Stream) {}

    override fun handleReset(stream: Stream) {}
}
