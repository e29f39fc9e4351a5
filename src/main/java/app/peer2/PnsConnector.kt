package app.peer2

import app.lite.LiteNode
import app.peer.TlsCredentials
import app.peer.connectToPeer
import app.peer.peerAddrFromUri
import app.peer.peerIdFromUri
import java.net.ConnectException
import java.net.URI
import java.util.concurrent.ConcurrentHashMap

/** The pns client of a node: dials peers and keeps the open connections. */
class PnsConnector(val credentials: TlsCredentials) : AutoCloseable {
    private val connections: MutableSet<PeerConnection> = ConcurrentHashMap.newKeySet()

    /**
     * A connection to the peer the URI names: an open one, else a new one to the address the
     * URI carries, else to the address a lookup by peer id finds.
     */
    fun connect(node: LiteNode, uri: URI): PeerConnection {
        val peerId = peerIdFromUri(uri) ?: throw IllegalArgumentException("No peer id in $uri")
        connections.firstOrNull { it.remotePeerId == peerId }?.let { return it }
        val peerAddr = peerAddrFromUri(uri) ?: connectToPeer(node, peerId)
            ?: throw ConnectException("Peer $peerId not found")
        return dial(this, peerAddr)
    }

    fun addConnection(connection: PeerConnection) {
        connections.add(connection)
    }

    fun removeConnection(connection: PeerConnection) {
        connections.remove(connection)
    }

    override fun close() {
        connections.toList().forEach { it.close() }
    }
}
