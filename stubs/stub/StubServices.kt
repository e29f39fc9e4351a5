// Stand-in, compiled with the tests only: the DHT (FIND_NODE) and relay hop (RESERVE, CONNECT ->
// STOP) services the stand-in peers of StubPeer.kt answer in place of the public network.
package stub

import app.peer.PeerAddr
import app.peer.PeerIdentity
import app.peer.distance
import app.peer.encodeIdentityPeerId
import app.peer.idProtocol
import app.peer.keyFromTarget
import app.peer.peerIdFromIdentity
import app.peer.peerIdFromPublicKey
import app.peer.relayStopProtocol
import com.google.protobuf.CodedOutputStream
import tech.kwik.core.QuicConnection
import tech.kwik.core.QuicStream
import tech.kwik.core.server.impl.ServerConnectionImpl
import tech.welvirix.lite.proto.CircuitRelayStatus
import tech.welvirix.lite.proto.`Circuit$HopMessage`
import tech.welvirix.lite.proto.`Circuit$StopMessage`
import tech.welvirix.lite.proto.`Dht$Message`
import tech.welvirix.lite.proto.`IdentifyOuterClass$Identify`
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the DHT and relay service of a public peer, the part of [StubPeer] that answers
 * /ipfs/kad/1.0.0 and /libp2p/circuit/relay/0.2.0/hop. FIND_NODE gets the peers in [known], the
 * nearest to the key first. RESERVE keeps the reserving peer's connection, under the peer id
 * identify tells (kwik's server cannot ask for a client certificate). CONNECT sends STOP to the
 * reserved peer over that connection, with the caller's id and the address its packets come from;
 * the caller gets CONNECTION_FAILED when the peer refuses, else OK and then, as a relay joins the
 * two streams, what the peer sends on until it ends its stream.
 */
class StubServices(private val peer: StubPeer) {
    /** The peers this one knows. */
    val known = CopyOnWriteArrayList<PeerAddr>()

    private val reserved = ConcurrentHashMap<PeerIdentity, QuicConnection>()
    private val ids = ConcurrentHashMap<QuicConnection, PeerIdentity>()

    fun findNode(connection: QuicConnection, stream: QuicStream) {
        val request = `Dht$Message`.parseFrom(StubPeer.readFrame(stream.inputStream))
        val key = keyFromTarget(request.key.toByteArray())
        // The request's type is never read: every kad request gets this FIND_NODE answer with up
        // to 20 known peers, while a real DHT peer answers each message type in its own way.
        val closer = known.sortedBy { distance(key, it.peerId.toKey()) }.take(20)
            .map { message(1 to encodeIdentityPeerId(it.peerId), 2 to listOf(multiaddr(it))) }
        stream.outputStream.write(StubPeer.frame(message(1 to `Dht$Message`.MessageType.FIND_NODE.number, 8 to closer)))
    }

    fun hop(connection: QuicConnection, stream: QuicStream) {
        val request = `Circuit$HopMessage`.parseFrom(StubPeer.readFrame(stream.inputStream))
        val output = stream.outputStream
        when (request.type) {
            `Circuit$HopMessage`.HopMessageType.RESERVE -> {
                reserved[identify(connection)] = connection
                val expire = System.currentTimeMillis() / 1000 + 3600
                output.write(status(CircuitRelayStatus.OK, 3 to message(1 to expire, 2 to listOf(multiaddr(peer.address)))))
            }
            `Circuit$HopMessage`.HopMessageType.CONNECT ->
                connect(connection, peerIdFromIdentity(request.peer.id.toByteArray()), output)
            else -> output.write(status(CircuitRelayStatus.UNEXPECTED_MESSAGE))
        }
    }

    private fun connect(caller: QuicConnection, target: PeerIdentity?, output: OutputStream) {
        val connection = target?.let { reserved[it] } ?: return output.write(status(CircuitRelayStatus.NO_RESERVATION))
        val observed = (caller as ServerConnectionImpl).initialRemoteAddress
        val from = PeerAddr(identify(caller), observed.address.address, observed.port)
        val stop = peer.openStream(relayStopProtocol.name, connection)
        val callerPeer = message(1 to encodeIdentityPeerId(from.peerId), 2 to listOf(multiaddr(from)))
        stop.outputStream.write(StubPeer.frame(message(1 to `Circuit$StopMessage`.StopMessageType.CONNECT.number, 2 to callerPeer)))
        stop.outputStream.close()
        val answer = payload(stop.inputStream)?.let { `Circuit$StopMessage`.parseFrom(it) }
        if (answer?.status != CircuitRelayStatus.OK) return output.write(status(CircuitRelayStatus.CONNECTION_FAILED))
        output.write(status(CircuitRelayStatus.OK))
        // Data flows one way only: the stop stream's output was closed above and nothing the
        // caller sends after OK is read. A real relay passes data in both directions.
        stop.inputStream.transferTo(output)
    }

    /** The peer id of the peer at the other end of [connection], asked for once through identify. */
    private fun identify(connection: QuicConnection) = ids.getOrPut(connection) {
        val stream = peer.openStream(idProtocol.name, connection)
        stream.outputStream.close()
        peerIdFromPublicKey(`IdentifyOuterClass$Identify`.parseFrom(payload(stream.inputStream)).publicKey.toByteArray())
    }

    private fun status(status: CircuitRelayStatus, vararg fields: Pair<Int, Any>) =
        StubPeer.frame(message(1 to `Circuit$HopMessage`.HopMessageType.STATUS.number, 5 to status.number, *fields))

    companion object {
        /** The first frame after the protocol lines, or null when the stream ends or the peer answers "na". */
        fun payload(input: InputStream): ByteArray? {
            while (true) {
                val frame = StubPeer.readFrame(input) ?: return null
                if (frame.isEmpty() || frame.last() != '\n'.code.toByte()) return frame
                if (String(frame) == "na\n") return null
            }
        }

        /** /ip4/…/udp/…/quic-v1 */
        fun multiaddr(addr: PeerAddr) = addr.toBytes() + byteArrayOf(0xcd.toByte(), 0x03)

        /** Protobuf bytes of the fields: bytes, a number (varint) or a list of bytes (repeated). */
        fun message(vararg fields: Pair<Int, Any>): ByteArray {
            val bytes = ByteArrayOutputStream()
            val output = CodedOutputStream.newInstance(bytes)
            for ((number, value) in fields) {
                when (value) {
                    is ByteArray -> output.writeByteArray(number, value)
                    is Number -> output.writeUInt64(number, value.toLong())
                    is List<*> -> value.forEach { output.writeByteArray(number, it as ByteArray) }
                }
            }
            output.flush()
            return bytes.toByteArray()
        }
    }
}
