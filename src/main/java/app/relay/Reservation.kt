package app.relay

import app.lite.LiteNode
import app.peer.PeerAddr
import app.peer.WireUtils
import app.peer.decodeFrames
import app.peer.multistreamProtocol
import app.peer.relayHopProtocol
import quic.Connection
import quic.ConnectionFactory
import quic.StreamRequester
import tech.welvirix.lite.proto.CircuitRelayStatus
import tech.welvirix.lite.proto.`Circuit$HopMessage`

/**
 * A relay keeps a slot for the node until [expire] (seconds since 1970). It sends its STOP
 * messages over [connection], which stays open while the reservation is held.
 */
class Reservation(val connection: Connection, val expire: Long)

/**
 * Reserves a slot with [relay], or renews the one held, with a HOP RESERVE. A refusal or a failure
 * drops the reservation and closes its connection. Returns whether the node holds it.
 */
fun LiteNode.reserve(relay: PeerAddr): Boolean {
    val connection = reservations[relay]?.connection ?: ConnectionFactory.INSTANCE.connect(this, relay)
    try {
        val request = `Circuit$HopMessage`.newBuilder().setType2(`Circuit$HopMessage`.HopMessageType.RESERVE).build()
        val frames = WireUtils.encodeWithProtocols(request, multistreamProtocol, relayHopProtocol)
        val reply = `Circuit$HopMessage`.parseFrom(
            decodeFrames(StreamRequester.COMPANION.awaitStream(connection).request(5L, *frames)),
        )
        if (reply.status == CircuitRelayStatus.OK) {
            reservations[relay] = Reservation(connection, reply.reservation.expire)
            return true
        }
    } catch (throwable: Throwable) {
        WireUtils.checkThrowable(throwable)
    }
    reservations.remove(relay)
    connection.close()
    return false
}
