/*
 * Exercises a node's request handling over its TLS listener. A posted body is read as a block id
 * and answered with the block, with not-found, or with an error depending on the body. A client
 * that offers no certificate cannot complete a session.
 */
package app.peer2

import app.lite.LiteNode
import app.peer.BlockIds
import app.peer.TrustAllManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.IOException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

class PeerSessionTest {

    @Test
    fun answersByRequestLength() {
        LiteNode().use { a ->
            LiteNode(disabled = true).use { b ->
                val uri = a.info.toUri()
                // An empty body is answered as not found.
                assertEquals(404, b.post(uri, ByteArray(0)).status)
                val id = a.blockStore.store("x", "abc".byteInputStream()).blocks[0]
                val reply = b.post(uri, BlockIds.encode(id))
                assertEquals(200, reply.status)
                // The answer is a zero byte followed by the block's content.
                assertArrayEquals(byteArrayOf(0) + "abc".toByteArray(), reply.bytes)
                assertEquals(404, b.post(uri, BlockIds.encode(id + 1)).status)
                // Bodies of 3 or 9 bytes are malformed and give 400, unlike the 404 for an unknown
                // id.
                assertEquals(400, b.post(uri, ByteArray(3)).status)
                assertEquals(400, b.post(uri, ByteArray(9)).status)
            }
        }
    }

    @Test
    fun refusesAClientWithoutACertificate() {
        LiteNode().use { a ->
            val context = SSLContext.getInstance("TLSv1.3").apply { init(null, arrayOf(TrustAllManager()), null) }
            (context.socketFactory.createSocket("127.0.0.1", a.info.port) as SSLSocket).use { socket ->
                assertThrows(IOException::class.java) {
                    // In TLS 1.3 the client can finish its handshake before the server checks the
                    // client's certificate, so the refusal may first show on the read that
                    // follows.
                    socket.startHandshake()
                    socket.inputStream.read()
                }
            }
        }
    }
}
