/*
 * Tracks received packet numbers that still need acknowledging and builds ACK frames for them.
 * onPacketReceived records the numbers and starts the ack timer, and shouldSendAck reads that
 * timer and an App packet counter. buildFrame puts every pending number into a frame and keeps the
 * snapshot under the outgoing packet number. onAckReceived frees those numbers once the peer
 * acknowledges that packet; until then, pending numbers reappear in each built frame.
 */
package quic;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 *    Ack frame tracker and generator
 */
public class AckTracker {
    /**
     * Pending numbers in ascending order, which createAckFrame relies on when it walks the
     * snapshot from the end.
     */
    private final ConcurrentSkipListSet<Number> pendingPackets;
    /**
     * Maps the outgoing packet number of each sent ACK frame to the packet numbers that frame
     * acknowledged.
     */
    private final ConcurrentSkipListMap<Number, Long[]> packetGroups;
    /**
     * Time of the first ack-eliciting packet since the last built frame, or -1 while none is
     * waiting.
     */
    private final AtomicLong lastAckTime = new AtomicLong(-1L);
    private final AtomicInteger appPacketCount = new AtomicInteger(0);

    private static final int compareKeysAscending(long a, long b) {
        return Intrinsics.compare(a, b);
    }

    /**
     * Keeps current unless it is the -1 sentinel, so only the first ack-eliciting packet sets the
     * timer: current 1000 and value 1040 give 1000.
     */
    private static final long replaceUnset(long value, long current) {
        return current == -1L ? value : current;
    }

    public final void reset() {
        pendingPackets.clear();
        packetGroups.clear();
        this.appPacketCount.set(0);
        this.lastAckTime.set(-1L);
    }

    /**
     * The object representing the received ack frame
     * @param receivedAck
     */
    public final void onAckReceived(ReceivedFrame.AckFrame receivedAck) {
        long[] items = receivedAck.getRanges();
        long ackedPacket = -1L;
        // Ranges are (start, end) pairs with end <= start, scanned downward. The first number
        // found in packetGroups wins.
        for (int i = 0; i < items.length; i = i + 2) {
            long start = items[i];
            long end = items[i + 1];
            if (end <= start) {
                long number;
                for (number = start; number >= end; number += -1L) {
                    // Check if we have the packet
                    if (packetGroups.containsKey(number)) {
                        ackedPacket = number;
                        break;
                    }
                }
            }
            if (ackedPacket >= 0L) {
                break;
            }
        }

        // Only the matched group frees pending numbers. Entries with lower keys are then removed,
        // but headMap excludes the matched key, so that entry stays.
        if (ackedPacket >= 0L) { // a packet carrying one of our ack frames was acknowledged
            Long[] acked = packetGroups.get(ackedPacket);
            if (acked != null) {
                for (int index = 0, count = acked.length; index < count; ++index) {
                    long number = acked[index];
                    pendingPackets.remove(number);
                }
            }

            // Cleanup
            Set<Number> keys = this.packetGroups.headMap(ackedPacket).keySet();
            Iterator<Number> iterator = keys.iterator();
            while (iterator.hasNext()) {
                long number = iterator.next().longValue();
                packetGroups.remove(number);
            }
        }
    }

    public final Frame buildFrame(long number, Function1 acceptLength) {
        Frame frame;
        if (!pendingPackets.isEmpty()) {
            long lastAck = this.lastAckTime.get();
            int delay = lastAck != -1L ? Math.max((int) (System.currentTimeMillis() - lastAck), 0) : 0;
            Long[] targetPackets = pendingPackets.toArray(new Long[0]);
            frame = FrameFactory.createAckFrame(targetPackets, delay);
            // acceptLength receives the encoded size and decides whether the frame fits. On
            // refusal nothing is recorded or reset and null comes back, so the numbers stay
            // pending.
            boolean canAdd = (Boolean) acceptLength.invoke(frame.getSize());
            if (canAdd) {
                // After this reset, shouldSendAck stays false until a new ack-eliciting packet
                // arrives, even though the numbers remain pending.
                this.packetGroups.put(number, targetPackets);
                this.lastAckTime.set(-1L);
                this.appPacketCount.set(0);
                return frame;
            }
        }
        return null;
    }

    /**
     *   Whether to create an ack frame for the given packet level
     */
    public final boolean shouldSendAck(EncryptionLevel level) {
        // Example: one App ack-eliciting packet at time 1000 gives false at 1026 and true at 1027,
        // and a second such packet makes it true at once. Other levels ack whenever anything
        // ack-eliciting is waiting.
        long lastAck = this.lastAckTime.get();
        if (lastAck != -1L) {
            if (level == EncryptionLevel.App) {
                return appPacketCount.get() >= 2 || System.currentTimeMillis() > lastAck + 26;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     *   Records a packet number that has to be acknowledged -- to track and determine whether we need to send an ack frame
     */
    public final void onPacketReceived(EncryptionLevel level, boolean ackEliciting, long packetNumber, long time) {
        pendingPackets.add(packetNumber);

        if (ackEliciting) {
            this.lastAckTime.updateAndGet(previous -> AckTracker.replaceUnset(time, previous));
            if (level == EncryptionLevel.App) {
                appPacketCount.incrementAndGet();
            }
        }
    }

    /**
     * Creates an [AckTracker]
     */
    public AckTracker() {
        // Both comparators order by longValue, so Integer and Long boxes of the same number match.
        pendingPackets = new ConcurrentSkipListSet<>((a, b) -> compareAckNumbers(a.longValue(), b.longValue()));
        packetGroups = new ConcurrentSkipListMap<>((a, b) -> compareKeysAscending(a.longValue(), b.longValue()));
    }

    /**
     * Compare given values for ascending order.
     */
    private static final int compareAckNumbers(final long a, final long b) {
        return Intrinsics.compare(a, b);
    }
}
