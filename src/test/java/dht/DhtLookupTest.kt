/*
 * Tests the DHT pieces. A PeerBucket keeps the nearest peers by distance and hands out unqueried
 * candidates in order. A node lookup drops from its peer list an address that never answers.
 */
package dht

import app.lite.LiteNode
import app.lite.newKeyStore
import app.peer.PeerAddr
import app.peer.PeerAddrList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.StubPeer
import java.math.BigInteger
import java.net.DatagramSocket
import java.net.InetAddress

class DhtLookupTest {
    /**
     * A peer with a fresh identity whose distance is set directly, so ordering depends only on the
     * number given.
     */
    private fun peer(distance: Int) = DhtPeer(PeerAddr(newKeyStore().identity(), ByteArray(4), 1), true,
        BigInteger.valueOf(distance.toLong()), DhtPeer.PeerState())

    @Test
    fun bucketKeepsTheNearestAndOffersThemFirst() {
        val bucket = PeerBucket(2)
        val (near, mid, far) = listOf(peer(1), peer(5), peer(9))
        assertTrue(bucket.tryAdd(far))
        assertTrue(bucket.tryAdd(mid))
        // With both slots full, a peer no nearer than the farthest (9, then 12) is refused.
        assertFalse(bucket.tryAdd(peer(9)))
        assertFalse(bucket.tryAdd(peer(12)))
        // the farthest stays while it has not been queried
        assertTrue(bucket.tryAdd(near))
        // Candidates come nearest first.
        assertEquals(listOf(near, mid, far), bucket.selectCandidates())
        far.markQueried()
        val two = peer(2)
        // Once far has been queried, a nearer peer takes its place, leaving mid as the farthest.
        assertTrue(bucket.tryAdd(two))
        assertEquals(mid, bucket.farthest)
        near.markQuerying()
        // A peer that is being queried is no longer offered.
        assertEquals(listOf(two, mid), bucket.selectCandidates())
        bucket.forceAdd(peer(20))
        assertEquals(mid, bucket.farthest)
    }

    @Test
    fun lookupAsksTheBootstrapPeerAndEvictsAPeerThatTimesOut() {
        val stubs = StubPeer.network(3)
        // The socket is closed at once, leaving a loopback port where nothing listens.
        val port = DatagramSocket(0, InetAddress.getLoopbackAddress()).use { it.localPort }
        val dead = PeerAddr(newKeyStore().identity(), InetAddress.getLoopbackAddress().address, port)
        LiteNode(bootstrap = PeerAddrList().apply { add(stubs[0].address) }).use { node ->
            node.peerStore.add(dead)
            node.peerStore.add(stubs[1].address)
            node.tune(100, 30)
            // After tuning, the dead address is gone and the bootstrap peer is not listed, leaving
            // only stubs[1].
            assertEquals(listOf(stubs[1].address), node.peers)
        }
        stubs.forEach { it.close() }
    }
}
