package app.identify

import app.peer.ProtocolHandler
import quic.Stream

/** Takes /ipfs/id/push/1.0.0 messages. */
class IdentifyPushHandler : ProtocolHandler {
    override fun handle(stream: Stream, data: ByteArray): Unit = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")

    override fun handleOpened(stream: Stream): Unit = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")

    override fun handleClosed(stream: Stream): Unit = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")

    override fun handleReset(stream: Stream): Unit = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")
}
