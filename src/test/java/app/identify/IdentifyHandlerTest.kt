package app.identify

import app.lite.LiteNode
import app.peer.idProtocol
import app.peer.peerIdFromPublicKey
import org.junit.Assert.assertEquals
import org.junit.Test
import quic.ConnectionFactory
import stub.StubPeer
import stub.StubServices
import tech.welvirix.lite.proto.`IdentifyOuterClass$Identify`

class IdentifyHandlerTest {
    @Test
    fun answersWithTheNodesAgentProtocolsAndKey() {
        StubPeer().use { stub ->
            LiteNode().use { node ->
                val connection = ConnectionFactory.INSTANCE.connect(node, stub.address)
                val stream = stub.openStream(idProtocol.name)
                // Closing the output with nothing written completes the request, which prompts the
                // answer read below.
                stream.outputStream.close()
                val identify = `IdentifyOuterClass$Identify`.parseFrom(StubServices.payload(stream.inputStream))
                assertEquals(node.identity, peerIdFromPublicKey(identify.publicKey.toByteArray()))
                assertEquals(node.agent, identify.agentVersion)
                assertEquals("ipfs/0.1.0", identify.protocolVersion)
                // Compared as sets, so the order of the listed protocols does not matter.
                assertEquals(node.handlers.protocolNames, identify.protocolsList.toSet())
                connection.close()
            }
        }
    }
}
