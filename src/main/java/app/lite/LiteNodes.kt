package app.lite

import app.peer.KeyStore
import app.peer.PeerAddr
import java.net.URI
import java.security.KeyPairGenerator

/** A new Ed25519 key pair. */
fun newKeyStore(): KeyStore {
    val keyPair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
    return KeyStore(keyPair.private.encoded, keyPair.public.encoded)
}

/** The URI of block [id] of [peer]. */
fun resolvedUri(peer: PeerAddr, id: Long): URI = peer.toUri().resolve("/$id")

/** The peers the node knows. */
internal fun LiteNode.peersOf() = peerStore.sample(Int.MAX_VALUE)

internal fun LiteNode.applyTuning(cacheSize: Int, timeout: Int) {
    TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")
}
