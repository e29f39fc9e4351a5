package resolve

import android.app.Application
import app.core.Link
import app.core.Page
import app.lite.LiteNode
import app.peer.PeerAddrList
import app.store.BlockStore
import core.RelayManager
import node.Relays
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.StubPeer
import java.nio.file.Files

class PeerResolverTest {
    @Test
    fun findsANodeByItsIdThroughTheDhtAndARelayAndFetchesFromIt() {
        val stubs = StubPeer.network(3)
        val addrs = stubs.map { it.address }
        val store = BlockStore(Files.createTempDirectory("a").toFile())
        val file = store.store("note.txt", "hello".byteInputStream())
        store.put(Page(listOf(Link("note.txt", file.id, file.size, "text/plain"))))
        LiteNode(bootstrap = PeerAddrList().apply { addAll(addrs) }, blockStore = store).use { a ->
            val manager = RelayManager.getInstance(Application())
            manager.start(a)
            val deadline = System.currentTimeMillis() + 10_000
            // Polls for up to ten seconds, since the relay becomes available only after start
            // returns.
            while (!Relays.isAvailable() && System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertTrue(Relays.isAvailable())
            val relay = a.relayAddrs().single()
            assertTrue(relay in addrs)

            // B meets the relay through the DHT: only peers found there are asked for A
            LiteNode(bootstrap = PeerAddrList().apply { addAll(addrs - relay) }, disabled = true).use { b ->
                val link = a.relayAddress().link()
                assertEquals(listOf("note.txt"), (b.resolve(link) as Page).links.map { it.name })
                // The file is fetched by using its id as the path on the same link.
                assertEquals("hello", b.openStream(link.resolve("/${file.id}")).reader().readText())
            }
            // The manager is stopped before a closes.
            manager.stop()
        }
        stubs.forEach { it.close() }
    }
}
