package app.relay

import app.lite.LiteNode
import app.peer.PeerAddr
import app.peer.WireUtils
import app.peer.decodeFrames
import app.peer.multistreamProtocol
import app.peer.relayHopProtocol
import quic.ConnectionFactory
import quic.StreamRequester
import tech.welvirix.lite.proto.CircuitRelayStatus
import tech.welvirix.lite.proto.`Circuit$HopMessage`

/**
 * Reserves a slot with [relay], or renews the one held, with a HOP RESERVE on the connection the
 * reservation stays on: the relay sends its STOP messages over it. A refusal or a failure drops
 * the reservation and closes its connection. Returns whether the node holds it.
 */
fun LiteNode.reserve(relay: PeerAddr): Boolean {
    var connection = reservations[relay]
    try {
        connection = connection ?: ConnectionFactory.INSTANCE.connect(this, relay)
        val request = `Circuit$HopMessage`.newBuilder().setType(`Circuit$HopMessage`.HopMessageType.RESERVE).build()
        val frames = WireUtils.encodeWithProtocols(request, multistreamProtocol, relayHopProtocol)
        val reply = `Circuit$HopMessage`.parseFrom(
            decodeFrames(StreamRequester.COMPANION.awaitStream(connection).request(5L, *frames)),
        )
        if (reply.status == CircuitRelayStatus.OK) {
            reservations[relay] = connection
            return true
        }
    } catch (throwable: Throwable) {
        WireUtils.checkThrowable(throwable)
    }
    reservations.remove(relay)
    connection?.close()
    return false
}
