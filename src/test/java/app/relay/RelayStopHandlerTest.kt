package app.relay

import app.lite.LiteNode
import app.lite.newKeyStore
import app.peer.Responder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import quic.ClientConnection
import quic.ConnectionFactory
import quic.PeerTrustManager
import quic.ResponderHandler
import resolve.PeerResolver
import stub.StubPeer
import tech.kwik.agent15.TlsConstants.CipherSuite
import java.net.ConnectException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress

class RelayStopHandlerTest {
    @Test
    fun answersTheRelayAndPunchesTowardTheCallerUnlessGated() {
        // Created outside the use blocks so they outlive the relay and node; both are closed at
        // the end of the test.
        val caller = LiteNode(disabled = true)
        val gated = LiteNode(disabled = true)
        StubPeer().use { relay ->
            LiteNode(isGated = { it == gated.identity }).use { node ->
                assertTrue(node.reserve(relay.address))
                // the caller's packets come from a loopback address other than the node's own, so
                // the node punches toward it
                val from = InetAddress.getByAddress(InetAddress.getLoopbackAddress().address.also { it[3] = 2 })
                val socket = DatagramSocket(InetSocketAddress(from, 0))
                val port = socket.localPort
                // Built on the socket bound above, so the caller's packets carry that address and
                // port. It uses the caller's certificate and key and answers streams with the
                // caller's handlers.
                val connection = ClientConnection.create(socket, 100, "localhost", relay.address.peerId,
                    InetSocketAddress(InetAddress.getLoopbackAddress(), relay.address.port), 1,
                    listOf(CipherSuite.TLS_AES_128_GCM_SHA256), PeerTrustManager(), caller.credentials.certificate(),
                    caller.credentials.privateKey(), { ResponderHandler.create(it, Responder(caller.handlers)) }, caller.eventBus)
                connection.connect(5)
                val addr = PeerResolver.resolve(connection, PeerResolver.createRequest(caller, node.identity))
                // The resolved address is the node's own identity and port.
                assertEquals(node.identity to node.port, addr.peerId to addr.port)
                connection.close()
                // the port is free once the connection's receiving thread has seen its socket closed
                val listener = (1..100).firstNotNullOf {
                    runCatching { DatagramSocket(InetSocketAddress(from, port)) }.getOrElse { Thread.sleep(20); null }
                }
                listener.use {
                    // Each receive waits at most five seconds, so a missing punch fails the test
                    // instead of hanging it.
                    it.soTimeout = 5000
                    val packet = DatagramPacket(ByteArray(100), 100)
                    // the relay's last packets to the closed connection may come first
                    do it.receive(packet) while (packet.port != node.port)
                }

                val refused = ConnectionFactory.INSTANCE.connect(gated, relay.address)
                assertThrows(ConnectException::class.java) {
                    // The gated caller is refused when it asks for the node.
                    PeerResolver.resolve(refused, PeerResolver.createRequest(gated, node.identity))
                }
                assertThrows(ConnectException::class.java) {
                    // An identity with no reservation at the relay is refused the same way.
                    PeerResolver.resolve(refused, PeerResolver.createRequest(gated, newKeyStore().identity()))
                }
                refused.close()
            }
        }
        caller.close()
        gated.close()
    }
}
