package app.identify

import app.lite.LiteNode
import app.peer.ProtocolHandler
import quic.Stream

/** Answers /ipfs/id/1.0.0 with the node's identify message. */
class IdentifyHandler(private val node: LiteNode) : ProtocolHandler {
    override fun handle(stream: Stream, data: ByteArray): Unit = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")

    override fun handleOpened(stream: Stream): Unit = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")

    override fun handleClosed(stream: Stream): Unit = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")

    override fun handleReset(stream: Stream): Unit = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")
}
