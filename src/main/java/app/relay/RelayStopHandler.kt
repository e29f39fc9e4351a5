package app.relay

import app.lite.LiteNode
import app.peer.PeerIdentity
import app.peer.ProtocolHandler
import app.peer2.ConnectionListener
import quic.Stream

/** Answers a relay's STOP and punches a hole toward the caller. */
class RelayStopHandler(
    private val node: LiteNode,
    private val server: ConnectionListener,
    private val isGated: (PeerIdentity) -> Boolean,
) : ProtocolHandler {
    override fun handle(stream: Stream, data: ByteArray): Unit = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")

    override fun handleOpened(stream: Stream): Unit = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")

    override fun handleClosed(stream: Stream): Unit = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")

    override fun handleReset(stream: Stream): Unit = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")
}
