/*
 * Bounded set of lookup candidates kept in a concurrent skip list ordered nearest first. Several
 * query threads read it and offer peers to it at once. When the bucket is full, new peers must
 * beat the farthest entry, and that check runs under a lock.
 */
package dht;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class PeerBucket {
    private final int capacity;
    private final @NonNull ConcurrentSkipListSet<DhtPeer> peers;
    private final @NonNull Lock lock;

    public PeerBucket(int capacity) {
        this.capacity = capacity;
        peers = new ConcurrentSkipListSet<>();
        lock = new ReentrantLock();
    }

    public final boolean tryAdd(@NonNull DhtPeer dhtPeer) {
        // Below capacity the peer is added without the lock. add returns false for a peer at a
        // distance already present.
        if (peers.size() < capacity) {
            return peers.add(dhtPeer);
        }

        lock.lock();
        try {
            DhtPeer farthest = getFarthest();
            // Accepts only peers strictly closer than the farthest. The farthest is dropped only
            // if it has already been queried, so the bucket can grow past capacity: full at 30
            // with an unqueried farthest at distance 100, a peer at 50 makes 31 entries.
            if (dhtPeer.compareDistance(farthest) < 0) {
                boolean added = peers.add(dhtPeer);
                if (added && farthest.isQueried()) {
                    peers.remove(farthest);
                }
                return added;
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Used for seeding. Once over capacity it drops the farthest peer whatever its query state.
     */
    public final void forceAdd(@NonNull DhtPeer dhtPeer) {
        peers.add(dhtPeer);
        if (peers.size() > capacity) {
            DhtPeer last = peers.last();
            peers.remove(last);
        }
    }

    public final @NonNull DhtPeer getFarthest() {
        // On an empty bucket last() throws NoSuchElementException.
        return peers.last();
    }

    /**
     * Walks peers nearest first and returns up to five that are not querying. It does not mark
     * them; the caller does that before starting queries.
     */
    public final @NonNull List<DhtPeer> selectCandidates() {
        List<DhtPeer> result = new ArrayList<>();
        int count = 0;
        for (DhtPeer p : peers) {
            if (!p.isQuerying()) {
                result.add(p);
                count++;
                if (count == 5) {
                    break;
                }
            }
        }
        return result;
    }
}
