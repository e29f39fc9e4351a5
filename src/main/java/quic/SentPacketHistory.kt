/*
 * Keeps one level's send queue and its set of unacknowledged frames. trackSent puts a frame in
 * both, poll drains the queue in order within a size budget, and resend puts a lost packet's
 * frames back at the head, but only those that trackReceived has not yet removed from the set.
 */
package quic

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque

/**
 * The frames one level still has to send, and those sent but not yet acknowledged: a frame
 * stays tracked from trackSent until a packet carrying it is acknowledged (trackReceived), and
 * is queued again when the packet carrying it is lost.
 */
class SentPacketHistory {
    private val queue = ConcurrentLinkedDeque<SendRequest>()
    private val unacknowledged: MutableSet<Frame> = ConcurrentHashMap.newKeySet()

    /** The largest packet number of this level the peer acknowledged, -1 before any. */
    @Volatile
    var largestAcked = -1L

    fun trackSent(frame: Frame) {
        unacknowledged.add(frame)
        queue.add(SendRequest(frame.size) { _: Any? -> frame })
    }

    fun trackReceived(frame: Frame) {
        unacknowledged.remove(frame)
    }

    /** Queues the still unacknowledged frames of a lost packet ahead of new ones. */
    fun resend(frames: List<Frame>) {
        // Walking backwards with addFirst keeps the packet's order: frames a, b, c end up queued
        // as a, b, c, ahead of older requests.
        for (frame in frames.asReversed()) {
            if (unacknowledged.contains(frame)) {
                queue.addFirst(SendRequest(frame.size) { _: Any? -> frame })
            }
        }
    }

    fun hasPending(): Boolean = !queue.isEmpty()

    /** Takes queued frames, in order, while they fit in size bytes. */
    fun poll(size: Int): List<Frame> {
        val frames = ArrayList<Frame>()
        var room = size
        while (true) {
            val request = queue.peek() ?: break
            // Stops at the first request that does not fit, even if a later one would: with 100
            // bytes and requests of 60, 50 and 30, only the 60 is taken.
            if (request.estimatedSize > room) break
            queue.poll()
            @Suppress("UNCHECKED_CAST")
            val frame = (request.frameSupplier as (Int) -> Frame?).invoke(room) ?: continue
            frames.add(frame)
            room -= frame.size
        }
        return frames
    }

    fun clear() {
        queue.clear()
        unacknowledged.clear()
        largestAcked = -1L
    }
}
