/*
 * Runs two nodes in one process. Node a serves a page with two files from a temporary block store.
 * Node b, created with disabled = true, fetches the page, a file's metadata and both files' bytes
 * by URI. It then posts to unreachable and malformed addresses to check the status codes.
 */
package app.lite

import app.core.Fid
import app.core.Link
import app.core.Page
import app.peer.PeerAddr
import app.peer.WireUtils
import app.store.BlockStore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.URI
import java.nio.file.Files
import kotlin.random.Random

class LiteNodeTest {

    @Test
    fun fetchesFromAnotherNode() {
        val store = BlockStore(Files.createTempDirectory("a").toFile())
        LiteNode(blockStore = store).use { a ->
            LiteNode(disabled = true).use { b ->
                val data = Random(1).nextBytes(600_000)
                val file = store.store("data.bin", data.inputStream())
                val text = store.store("note.txt", "hello".byteInputStream())
                store.put(Page(listOf(Link("data.bin", file.id, file.size, "application/octet-stream"),
                    Link("note.txt", text.id, text.size, "text/plain"))))

                // a's own URI resolves to the page stored last, with its links in their stored
                // order.
                val page = b.resolve(a.info.toUri()) as Page
                assertEquals(listOf("data.bin" to file.id, "note.txt" to text.id), page.links.map { it.name to it.id })
                assertEquals(600_000L, (b.resolve(resolvedUri(a.info, file.id)) as Fid).size)
                assertArrayEquals(data, b.openStream(resolvedUri(a.info, file.id)).readBytes())
                assertEquals("hello", b.openStream(resolvedUri(a.info, text.id)).reader().readText())
                // All of b's requests share one connection, so a sees b as its only peer and has a
                // single connection.
                assertEquals(listOf(b.identity), a.connectedPeers.map { it.peerId })
                assertEquals(1, a.connectionCount)

                // A fresh identity at a's host, on a port where nothing listens: no one can
                // answer, which gives 503.
                val dead = PeerAddr(newKeyStore().identity(), a.info.address, WireUtils.randomFreePort())
                assertEquals(503, b.post(dead.toUri(), ByteArray(0)).status)
                // A host that cannot be read as a peer id gives 400.
                assertEquals(400, b.post(URI("pns://nopeer/1"), ByteArray(0)).status)
            }
        }
    }
}
