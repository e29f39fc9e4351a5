package app.peer

import java.util.concurrent.ConcurrentHashMap

/** The peers a node knows, for its DHT lookups. */
interface PeerStore {
    fun add(peerAddr: PeerAddr)

    /** At most [count] peers, in random order. */
    fun sample(count: Int): List<PeerAddr>

    fun remove(peerAddr: PeerAddr)
}

/** A [PeerStore] held in memory. */
class DefaultPeerStore : PeerStore {
    private val peers: MutableSet<PeerAddr> = ConcurrentHashMap.newKeySet()

    override fun add(peerAddr: PeerAddr) {
        peers.add(peerAddr)
    }

    override fun sample(count: Int) = peers.shuffled().take(count)

    override fun remove(peerAddr: PeerAddr) {
        peers.remove(peerAddr)
    }
}
