/*
 * Builds a circuit relay HOP CONNECT for a target peer and sends it over a connection. It reads
 * the relay's status and the addresses that follow it, and turns them into one chosen address.
 * resolve recovers the target from the request's peer id, so the request must carry an id that
 * decodes to an identity, as one built by createRequest does.
 */
package resolve

import app.lite.LiteNode
import app.peer.PeerAddr
import app.peer.PeerIdentity
import app.peer.WireUtils
import app.peer.decodeFrames
import app.peer.encodeIdentityPeerId
import app.peer.multistreamProtocol
import app.peer.parseAddrs
import app.peer.peerIdFromIdentity
import app.peer.relayHopProtocol
import app.peer.selectBestAddr
import com.google.protobuf.ByteString
import quic.Connection
import quic.StreamRequester
import quic.StreamState
import tech.welvirix.lite.proto.CircuitRelayStatus
import tech.welvirix.lite.proto.`Circuit$HopMessage`
import tech.welvirix.lite.proto.`Circuit$Peer`
import java.net.ConnectException

/** Asks a relay, over a DHT connection, for the address of a peer. */
object PeerResolver {
    // seconds; the relay waits for the target's answer before it answers
    private const val TIMEOUT = 10L

    /** A HOP CONNECT for [target]. */
    fun createRequest(host: LiteNode, target: PeerIdentity): `Circuit$HopMessage` {
        val peer = `Circuit$Peer`.newBuilder().setId(ByteString.copyFrom(encodeIdentityPeerId(target))).build()
        return `Circuit$HopMessage`.newBuilder().setType(`Circuit$HopMessage`.HopMessageType.CONNECT)
            .setPeer(peer as `Circuit$Peer`).build() as `Circuit$HopMessage`
    }

    /**
     * Sends the request on a new stream of [connection]. When the relay has connected the target,
     * its STATUS OK is followed by what the target sent through the relay: one frame for each
     * address of its pns server. Returns the best of those addresses. Throws when the relay or the
     * target refuses, so that the lookup goes on with its other connections.
     */
    fun resolve(connection: Connection, request: `Circuit$HopMessage`): PeerAddr {
        // !! throws NullPointerException when the id does not decode to a peer identity.
        val target = peerIdFromIdentity(request.peer.id.toByteArray())!!
        val frames = WireUtils.encodeWithProtocols(request, multistreamProtocol, relayHopProtocol)
        val answer = StreamRequester.COMPANION.awaitStream(connection).request(TIMEOUT, *frames)
        // The loop below reads whatever decodeFrames left unread in answer.
        val reply = `Circuit$HopMessage`.parseFrom(decodeFrames(answer))
        // Any status other than OK counts as a refusal.
        if (reply.status != CircuitRelayStatus.OK) throw ConnectException("Relay answered ${reply.status}")
        val addrs = ArrayList<ByteString>()
        while (answer.hasRemaining()) {
            // Each remaining frame is one address; a frame that is cut short makes get throw
            // BufferUnderflowException.
            addrs.add(ByteString.copyFrom(StreamState.reader.readFrame(answer).also { answer.get(it) }))
        }
        // A null choice becomes a ConnectException, just as a refusal does.
        return selectBestAddr(parseAddrs(target, addrs)) ?: throw ConnectException("No address of $target answers")
    }
}
