package app.relay

import app.lite.LiteNode
import app.peer.PeerIdentity
import app.peer.ProtocolHandler
import app.peer.WireUtils
import app.peer.parseAddrs
import app.peer.peerIdFromIdentity
import app.peer2.ConnectionListener
import quic.Stream
import tech.welvirix.lite.proto.CircuitRelayStatus
import tech.welvirix.lite.proto.`Circuit$StopMessage`
import kotlin.concurrent.thread

/** Answers a relay's STOP and punches a hole toward the caller. */
class RelayStopHandler(
    private val node: LiteNode,
    private val server: ConnectionListener,
    private val isGated: (PeerIdentity) -> Boolean,
) : ProtocolHandler {
    /**
     * A STOP CONNECT names the peer that asked the relay for this node. A gated peer is refused.
     * Otherwise the answer is OK followed by one frame for each address of the node's pns server,
     * which the relay passes on to the caller, and the server punches toward the caller's
     * addresses while it dials.
     */
    override fun handle(stream: Stream, data: ByteArray) {
        val message = `Circuit$StopMessage`.parseFrom(data)
        val caller = peerIdFromIdentity(message.peer.id.toByteArray())
        if (message.type != `Circuit$StopMessage`.StopMessageType.CONNECT || caller == null || isGated(caller)) {
            stream.writeOutput(true, status(CircuitRelayStatus.PERMISSION_DENIED))
            return
        }
        val addrs = node.localPeers.apply { add(node.info) }.map { WireUtils.encodeLengthPrefixed(it.toBytes()) }
        stream.writeOutput(true, status(CircuitRelayStatus.OK), *addrs.toTypedArray())
        val deadline = System.currentTimeMillis() + PUNCH_MILLIS
        for (addr in parseAddrs(caller, message.peer.addrsList)) {
            thread(isDaemon = true) { server.punchPeer(addr, deadline) }
        }
    }

    private fun status(status: CircuitRelayStatus) = WireUtils.encodeMessage(
        `Circuit$StopMessage`.newBuilder().setType(`Circuit$StopMessage`.StopMessageType.STATUS)
            .setStatus(status).build(),
    )

    override fun handleOpened(stream: Stream) {}

    override fun handleClosed(stream: Stream) {}

    override fun handleReset(stream: Stream) {}

    companion object {
        private const val PUNCH_MILLIS = 10_000L
    }
}
