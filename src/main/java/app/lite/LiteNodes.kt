package app.lite

import app.peer.KeyStore
import app.peer.PeerAddr
import dht.DhtLookup
import quic.Connection
import java.net.URI
import java.security.KeyPairGenerator
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** A new Ed25519 key pair. */
fun newKeyStore(): KeyStore {
    val keyPair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
    return KeyStore(keyPair.private.encoded, keyPair.public.encoded)
}

/** The URI of block [id] of [peer]. */
fun resolvedUri(peer: PeerAddr, id: Long): URI = peer.toUri().resolve("/$id")

/** The peers the node knows. */
internal fun LiteNode.peersOf() = peerStore.sample(Int.MAX_VALUE)

/**
 * Refreshes the node's peers: a DHT lookup of its own id, for at most [timeout] seconds, then
 * keeps at most [cacheSize] peers in its store.
 */
internal fun LiteNode.applyTuning(cacheSize: Int, timeout: Int) {
    val service = ThreadPoolExecutor(10, 10, 0, TimeUnit.SECONDS, LinkedBlockingQueue())
    val deadline = System.currentTimeMillis() + timeout * 1000L
    try {
        DhtLookup.INSTANCE.lookup(service, this, identity.toKey()) { connection: Connection -> connection.close() }
        while ((service.activeCount > 0 || service.queue.isNotEmpty()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
        }
    } finally {
        service.shutdownNow()
    }
    peerStore.sample(Int.MAX_VALUE).drop(cacheSize).forEach { peerStore.remove(it) }
}
