package quic

import app.lite.LiteNode
import app.lite.newKeyStore
import app.peer.PeerAddr
import app.peer.WireUtils
import app.peer.decodeFrames
import app.peer.idProtocol
import app.peer.multistreamProtocol
import app.peer.peerIdFromPublicKey
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import stub.StubPeer
import tech.welvirix.lite.proto.`IdentifyOuterClass$Identify`
import java.net.ConnectException
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.TimeoutException

/** A node's QUIC client against the stand-in peer on loopback. */
class ClientConnectionTest {

    @Test
    fun connectsAndGetsAnAnswerOnAStream() {
        val connection = ConnectionFactory.INSTANCE.connect(node, stub.address)
        // Waits for a stream the connection can send requests on.
        val stream = StreamRequester.COMPANION.awaitStream(connection)
        // Sends the multistream and identify protocol lines as length-prefixed frames; the frames
        // of the answer carry the Identify message.
        val answer = stream.request(5L, *WireUtils.encodeProtocols(multistreamProtocol, idProtocol))
        val identify = `IdentifyOuterClass$Identify`.parseFrom(decodeFrames(answer))
        assertEquals(stub.keys.identity(), peerIdFromPublicKey(identify.publicKey.toByteArray()))
        // The connection also reports the id of the peer it verified.
        assertEquals(stub.keys.identity(), connection.remoteId())
        connection.close()
    }

    @Test
    fun aStreamForAProtocolWithNoHandlerIsResetWith100() {
        val connection = ConnectionFactory.INSTANCE.connect(node, stub.address)
        val stream = stub.openStream("/unknown/1.0.0")
        val deadline = System.currentTimeMillis() + 5000
        // The reset arrives asynchronously, so its code is polled for up to five seconds.
        while (stub.resetCodes[stream.streamId] == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(100L, stub.resetCodes[stream.streamId])
        connection.close()
    }

    @Test
    fun aServerWithAnotherPeerIdIsRefused() {
        val impostor = PeerAddr(newKeyStore().identity(), stub.address.address, stub.address.port)
        // The address and port are right but the expected id differs, so the connection is
        // refused.
        assertThrows(ConnectException::class.java) { ConnectionFactory.INSTANCE.connect(node, impostor) }
    }

    @Test
    fun connectingWhereNothingListensTimesOut() {
        // Binding and closing a socket finds a loopback port with no listener.
        val port = DatagramSocket(0, InetAddress.getLoopbackAddress()).use { it.localPort }
        val nowhere = PeerAddr(stub.keys.identity(), stub.address.address, port)
        // With no answer, the connect gives up with a TimeoutException rather than a
        // ConnectException.
        assertThrows(TimeoutException::class.java) { ConnectionFactory.INSTANCE.connect(node, nowhere) }
    }

    companion object {
        private val stub = StubPeer()
        private val node = LiteNode(disabled = true)

        @JvmStatic
        @AfterClass
        fun close() {
            node.close()
            stub.close()
        }
    }
}
