/*
 * Keeps loss-recovery state for one connection: per-encryption-level sent-packet histories, ack
 * trackers, loss detectors, loss timers and discard flags, plus the RTT estimate and congestion
 * window the levels share. The constructor fills every per-level array except the packet
 * protectors, which stay null until initPacketProtectors runs; getPacketProtector and reset depend
 * on it having run. Ack-eliciting packets add their size to bytesInFlight and reach their level's
 * timer. Acks and losses subtract that size again, with acks growing the window and losses halving
 * it. updateRtt feeds the smoothed RTT and variance that getProbeTimeout combines, and shared
 * counters change only through atomic updateAndGet with small operator classes.
 */
package quic;

import tech.kwik.agent15.engine.TlsEngine;

import kotlin.jvm.internal.Intrinsics;

import diagnostics.DebugLog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntUnaryOperator;
import java.util.function.LongUnaryOperator;

/**
 * Tracks sent packets, RTT statistics and the congestion window per encryption level.
 * <ul>
 *   <li>{@link #getAvailableWindow()} indicates the amount of congestion window is available</li>
 * </ul>
 */
public abstract class LossRecovery extends RecoveryBase {
    /**
     * Fallback RTT in milliseconds, read by getSmoothedRtt and getRttVar until updateRtt records a
     * first sample.
     */
    private final int initialRttMs;

    /**
     * Each per-level array has three slots indexed by EncryptionLevel.ordinal(); a level whose
     * slot was never filled fails the Intrinsics.checkNotNull in its accessor.
     */
    private final SentPacketHistory[] sentPacketHistories;
    private final LossDetector[] lossDetectors;
    private final AckTracker[] ackTrackers;
    /**
     * Only the Initial, Handshake and App slots get a flag, set explicitly in the constructor.
     */
    private final AtomicBoolean[] levelDiscarded;
    /**
     * Stays all null until initPacketProtectors is called.
     */
    private final PacketProtector[] packetProtectors;

    private final AtomicLong ackedBytes;
    private final AtomicInteger rttVar;
    /**
     * smoothedRtt and rttVar hold -1 as a "no sample yet" marker, which the getters replace with
     * values derived from initialRttMs.
     */
    private final AtomicInteger smoothedRtt;
    /**
     * Starts at Integer.MAX_VALUE so that the first RTT sample always becomes the minimum.
     */
    private final AtomicInteger minRtt;
    private final AtomicInteger latestRtt;
    private final AtomicLong bytesInFlight;
    /**
     * Window in bytes, starting at 12000; halving never takes it below 2400.
     */
    private final AtomicLong congestionWindow;
    private final CongestionWindowHalver windowHalver;
    private final LossTimer[] lossTimers;

    /**
     * Wall-clock milliseconds of the most recent halving, 0 until then; packet send times are
     * compared against it, so they need to use the same clock.
     */
    private volatile long congestionRecoveryStartTime;
    /**
     * Long.MAX_VALUE keeps CongestionWindowIncreaser in slow start until the first loss sets a
     * real threshold.
     */
    private volatile long slowStartThresholdValue = Long.MAX_VALUE;
    /**
     * Milliseconds; it caps the ack delay in updateRtt and is added to the probe timeout.
     */
    private volatile int maxAckDelay = 26;
    private volatile long lastSentTime;
    private volatile long lastSentTimeCrypto;
    private volatile long lastSentTimeZeroRtt;
    /**
     * These per-kind times are read by getLastSentTimeForStream and getLastSentTimeData.
     */
    private volatile long lastSentTimeData;

    protected LossRecovery(int connId, int initialRtt) {
        super(connId);
        this.initialRttMs = initialRtt;

        // Histories and ack trackers must be filled before the detector loop below, which reads
        // both from the arrays.
        sentPacketHistories = new SentPacketHistory[3];
        lossDetectors = new LossDetector[3];
        ackTrackers = new AckTracker[3];
        levelDiscarded = new AtomicBoolean[3];
        packetProtectors = new PacketProtector[3];

        congestionRecoveryStartTime = 0;
        ackedBytes = new AtomicLong(0);
        rttVar = new AtomicInteger(-1);
        smoothedRtt = new AtomicInteger(-1);
        minRtt = new AtomicInteger(Integer.MAX_VALUE);
        latestRtt = new AtomicInteger(0);
        bytesInFlight = new AtomicLong(0);
        congestionWindow = new AtomicLong(12L * 1000);
        windowHalver = new CongestionWindowHalver();
        lossTimers = new LossTimer[3];

        for (EncryptionLevel level: EncryptionLevel.Companion.all()) {
            sentPacketHistories[level.ordinal()] = new SentPacketHistory();
        }
        for (EncryptionLevel level: EncryptionLevel.Companion.all()) {
            ackTrackers[level.ordinal()] = new AckTracker();
        }
        levelDiscarded[EncryptionLevel.Initial.ordinal()] = new AtomicBoolean(false);
        levelDiscarded[EncryptionLevel.Handshake.ordinal()] = new AtomicBoolean(false);
        levelDiscarded[EncryptionLevel.App.ordinal()] = new AtomicBoolean(false);
        for (EncryptionLevel level: EncryptionLevel.Companion.all()) {
            SentPacketHistory history = sentPacketHistories[level.ordinal()];
            Intrinsics.checkNotNull(history);
            AckTracker ackTracker = ackTrackers[level.ordinal()];
            Intrinsics.checkNotNull(ackTracker);
            lossDetectors[level.ordinal()] = new LossDetector(
                    connId,
                    level,
                    history,
                    ackTracker
            );
        }

        // Init loss timers
        for (EncryptionLevel level: EncryptionLevel.Companion.all()) {
            // Each level gets its own timer, and every timer holds a reference to this recovery
            // object.
            lossTimers[level.ordinal()] = new LossTimer(this);
        }
    }

    /**
     * The four fields are written one by one without a lock, so a concurrent reader may see some
     * of them updated and others not.
     */
    public final void setLastSentTimes(long lastSentTime,
                                         long lastSentTimeCrypto,
                                         long lastSentTimeData,
                                         long lastSentTimeZeroRtt) {
        this.lastSentTimeCrypto = lastSentTimeCrypto;
        this.lastSentTimeData = lastSentTimeData;
        this.lastSentTimeZeroRtt = lastSentTimeZeroRtt;
        this.lastSentTime = lastSentTime;
    }

    /**
     * Each protector shares its level's history object with the level's loss detector.
     */
    protected final void initPacketProtectors(TlsEngine tlsEngine) {
        Intrinsics.checkNotNullParameter(tlsEngine, "tlsEngine");
        for (EncryptionLevel level: EncryptionLevel.Companion.all()) {
            SentPacketHistory history = sentPacketHistories[level.ordinal()];
            Intrinsics.checkNotNull(history);
            packetProtectors[level.ordinal()] = new PacketProtector(
                    getConnId(),
                    level,
                    tlsEngine,
                    history);
        }
    }

    /**
     * Delegates to the level's history; it fails the null check for a level without a history
     * slot.
     */
    public final void trackSentFrame(EncryptionLevel level, Frame frame) {
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(frame, "frame");
        getSentPacketHistory(level).trackSent(frame);
    }

    public final boolean isLevelDiscarded(EncryptionLevel level) {
        Intrinsics.checkNotNullParameter(level, "level");
        AtomicBoolean discarded = levelDiscarded[level.ordinal()];
        Intrinsics.checkNotNull(discarded);
        return discarded.get();
    }

    /**
     * Asks the timer of every level to update, discarded levels included.
     */
    public final void updateLossTimers() {
        for (EncryptionLevel level: EncryptionLevel.Companion.all()) {
            LossTimer timer = lossTimers[level.ordinal()];
            Intrinsics.checkNotNull(timer);
            timer.update();
        }
    }

    public final long getLastSentTime() {
        return lastSentTime;
    }

    public final void setLastSentTime(long lastSentTime) {
        this.lastSentTime = lastSentTime;
    }

    public final long getAckedBytes() {
        return ackedBytes.get();
    }

    public final LossDetector getLossDetector(EncryptionLevel level) {
        Intrinsics.checkNotNullParameter(level, "level");
        LossDetector lossDetector = lossDetectors[level.ordinal()];
        Intrinsics.checkNotNull(lossDetector);
        return lossDetector;
    }

    /**
     * Called when a packet is sent.
     */
    public final void onPacketSent(Packet packet, long now, int originUdpPayloadSize) {
        Intrinsics.checkNotNullParameter(packet, "packet");

        // Packets that are not ack-eliciting are neither counted in bytesInFlight nor handed to a
        // loss timer.
        if (Packet.Companion.isAckEliciting(packet)) {
            SentPacketStatus packetStatus = new SentPacketStatus(
                    packet,
                    now,
                    originUdpPayloadSize
            );

            addBytesInFlight(packetStatus);
            // The timer is chosen by the packet's own encryption level, not by a caller-supplied
            // level.
            LossTimer lossTimer = lossTimers[packet.getEncryptionLevel().ordinal()];
            Intrinsics.checkNotNull(lossTimer);
            lossTimer.onPacketSent(packetStatus);
        }
    }

    /**
     * The ack tracker sees the frame before the loss timer does.
     */
    public final void onAckFrameReceived(ReceivedFrame.AckFrame ackFrame, EncryptionLevel level, long currentTime) {
        Intrinsics.checkNotNullParameter(ackFrame, "ackFrame");
        Intrinsics.checkNotNullParameter(level, "level");

        AckTracker ackTracker = getAckTracker(level);
        ackTracker.onAckReceived(ackFrame);

        LossTimer lossTimer = lossTimers[level.ordinal()];
        Intrinsics.checkNotNull(lossTimer);
        lossTimer.onAckReceived(ackFrame, currentTime);

    }

    /**
     * Example: window 12000, in flight 13200, an acked packet of 1200 bytes sent after the last
     * halving: in flight drops to 12000, which is still >= 12000, so slow start raises the window
     * to 13200.
     */
    public final void onPacketAcked(SentPacketStatus acknowledgedPacket) {
        Intrinsics.checkNotNullParameter(acknowledgedPacket, "acknowledgedPacket");
        // Acks and losses both subtract the packet size through the same clamped update.
        bytesInFlight.updateAndGet(new BytesInFlightDiscard(acknowledgedPacket.getSize()));

        // Growth happens only while the window is fully used and the packet was sent after the
        // last halving, whose wall-clock time congestionRecoveryStartTime holds.
        if (bytesInFlight.get() >= congestionWindow.get() && acknowledgedPacket.getTimeSent() > congestionRecoveryStartTime) {
            congestionWindow.updateAndGet(
                    new CongestionWindowIncreaser(acknowledgedPacket, slowStartThresholdValue)
            );
        }
    }

    /**
     * Example: window 13200 and a lost packet sent after the last halving; the window and the
     * threshold both become 6600 and the recovery time is reset. A later loss of a packet sent
     * before that moment leaves the window alone, so one burst of losses halves the window once.
     */
    public final void onPacketLost(SentPacketStatus packetStatus) {
        Intrinsics.checkNotNullParameter(packetStatus, "packetStatus");
        updateBytesInFlight(packetStatus);
        if (packetStatus.getTimeSent() > congestionRecoveryStartTime) {
            // The recovery time is set before the window is halved, but the two writes are not
            // atomic together.
            congestionRecoveryStartTime = System.currentTimeMillis();
            slowStartThresholdValue = congestionWindow.updateAndGet(windowHalver);
        }
    }

    /**
     * @return Available congestion window size, if any.
     */
    public final long getAvailableWindow() {
        // Clamped at zero: with window 12000 and 13200 bytes in flight, this returns 0 rather than
        // -1200.
        return Math.max(congestionWindow.get() - bytesInFlight.get(), 0);
    }

    public final SentPacketHistory getSentPacketHistory(EncryptionLevel level) {
        Intrinsics.checkNotNullParameter(level, "level");
        SentPacketHistory history = sentPacketHistories[level.ordinal()];
        Intrinsics.checkNotNull(history);
        return history;
    }

    /**
     * The new cap applies to later updateRtt calls and to every later getProbeTimeout result.
     */
    protected final void setMaxAckDelay(int maxAckDelay) {
        this.maxAckDelay = maxAckDelay;
    }

    public final AckTracker getAckTracker(EncryptionLevel level) {
        Intrinsics.checkNotNullParameter(level, "level");
        AckTracker ackTracker = ackTrackers[level.ordinal()];
        Intrinsics.checkNotNull(ackTracker);
        return ackTracker;
    }

    /**
     * Only a running total; the window logic in this class never reads it.
     */
    public final void addAckedBytes(long ackedBytes) {
        this.ackedBytes.getAndAdd(ackedBytes);
    }

    /**
     * Received frames are recorded on the same per-level history object used for sent frames.
     */
    public final void trackReceivedFrame(EncryptionLevel level, Frame frame) {
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(frame, "frame");
        getSentPacketHistory(level).trackReceived(frame);
    }

    /**
     * Update rttMin, latest RTT, rttVar and smoothedRtt statistics
     */
    public final void updateRtt(long currentTime, long packetSentTime, int ackDelay) {
        int rttSample;

        // A sample with a send time later than the receive time is logged and dropped, leaving
        // every statistic unchanged.
        if (currentTime < packetSentTime) {
            DebugLog.log("Receiving negative rtt estimate: sent=" + packetSentTime + ", received=" + currentTime);
            return;
        }

        // compute rtt sample and latest rtt
        if (ackDelay > maxAckDelay) {
            ackDelay = maxAckDelay;
        }

        // The difference is narrowed to int, so intervals beyond the int range would wrap.
        rttSample = (int) (currentTime - packetSentTime);
        // minRtt is taken from the raw sample, before any ack-delay adjustment.
        if (rttSample < minRtt.get()) {
            minRtt.set(rttSample);
        }
        // Example: raw 120, minRtt 90, ack delay 20 gives 120 >= 110, so the sample becomes 100.
        // With raw 100 the sample stays at 100, which keeps the adjustment from pushing a sample
        // below minRtt.
        if (rttSample >= (minRtt.get() + ackDelay)) {
            rttSample -= ackDelay;
        }
        latestRtt.set(rttSample);

        // adapt statistics
        if (smoothedRtt.get() == -1) {
            smoothedRtt.set(rttSample);
            rttVar.set(rttSample / 2);
        } else {
            // The deviation is taken against the old smoothed RTT, which is why the variance is
            // updated before smoothedRtt changes.
            final int currentRttVar = Math.abs(smoothedRtt.get() - rttSample);
            rttVar.updateAndGet(new RttVarUpdater(currentRttVar));
            smoothedRtt.updateAndGet(new SmoothedRttUpdater(rttSample));
        }
    }

    /**
     * @return RTT variance, if any. Otherwise, a quarter of the initial RTT.
     */
    private int getRttVar() {
        final int rttVarVal = rttVar.get();
        // Example: with initialRttMs 500 and no sample yet, this returns 125.
        return rttVarVal == -1? initialRttMs / 4: rttVarVal;
    }

    /**
     * @return Smoothed RTT, if any. Otherwise, initial RTT.
     */
    public final int getSmoothedRtt() {
        int rttVal = smoothedRtt.get();
        return rttVal == -1? initialRttMs: rttVal;
    }

    /**
     * @return Current probe timeout interval.
     */
    public final int getProbeTimeout() {
        // Example before any sample, with initialRttMs 500 and maxAckDelay 26: 500 + 125*4 + 26 =
        // 1026.
        return getSmoothedRtt() + (getRttVar() * 4) + maxAckDelay;
    }

    /**
     * Every level is discarded first, which sets its flag, clears its history, cancels its timer
     * and resets its ack tracker; the discard flags stay true afterwards. The packet protectors
     * must already exist, or the null checks below fail.
     */
    public void reset() {
        // Discard all levels
        for (EncryptionLevel level: EncryptionLevel.Companion.all()) {
            discardLevel(level);
        }

        resetState();

        // Reset packet protectors
        for (EncryptionLevel level: EncryptionLevel.Companion.all()) {
            PacketProtector packetProtector = packetProtectors[level.ordinal()];
            Intrinsics.checkNotNull(packetProtector);
            packetProtector.reset();
        }
    }

    /**
     * Clear history and cancel timers
     */
    public final void clearTracking() {
        // Unlike discardLevel, this leaves the discard flags and ack trackers untouched and does
        // not change bytesInFlight or the window.
        for (SentPacketHistory sentPacketHistory: sentPacketHistories) {
            Intrinsics.checkNotNull(sentPacketHistory);
            sentPacketHistory.clear();
        }
        cancelLossTimers();
    }

    public final long getLastSentTimeForStream(Stream stream) {
        Intrinsics.checkNotNullParameter(stream, "stream");
        long result;
        // Checked in a fixed order: a stream that reports both zero-RTT and data gets the zero-RTT
        // time, and a stream matching none of the three throws IllegalStateException.
        if (stream.isZeroRtt()) {
            result = lastSentTimeZeroRtt;
        } else if (stream.isData()) {
            result = lastSentTimeData;
        } else if (stream.isCrypto()) {
            result = lastSentTimeCrypto;
        } else {
            throw new IllegalStateException();
        }
        return result;
    }

    /**
     * The flag is set before the history is cleared and the timer cancelled; bytesInFlight is not
     * changed here.
     */
    public final void discardLevel(EncryptionLevel level) {
        Intrinsics.checkNotNullParameter(level, "level");
        AtomicBoolean discarded = levelDiscarded[level.ordinal()];
        Intrinsics.checkNotNull(discarded);
        discarded.set(true);
        SentPacketHistory history = sentPacketHistories[level.ordinal()];
        Intrinsics.checkNotNull(history);
        history.clear();
        LossTimer lossTimer = lossTimers[level.ordinal()];
        Intrinsics.checkNotNull(lossTimer);
        lossTimer.cancel();
        getAckTracker(level).reset();
    }

    /**
     * Unclamped add; subtraction goes through the zero-clamped BytesInFlightDiscard.
     */
    private void addBytesInFlight(SentPacketStatus packetStatus) {
        bytesInFlight.addAndGet(packetStatus.getSize());
    }

    private void cancelLossTimers() {
        for (LossTimer lossTimer: lossTimers) {
            Intrinsics.checkNotNull(lossTimer);
            lossTimer.cancel();
        }
    }

    /**
     * Uses the same clamped subtraction as onPacketAcked, so bytesInFlight never goes below zero.
     */
    public final void updateBytesInFlight(SentPacketStatus packetStatus) {
        Intrinsics.checkNotNullParameter(packetStatus, "packetStatus");
        bytesInFlight.updateAndGet(new BytesInFlightDiscard(packetStatus.getSize()));
    }

    public final PacketProtector getPacketProtector(EncryptionLevel level) {
        Intrinsics.checkNotNullParameter(level, "level");
        PacketProtector packetProtector = packetProtectors[level.ordinal()];
        Intrinsics.checkNotNull(packetProtector);
        return packetProtector;
    }

    public final long getLastSentTimeData() {
        return lastSentTimeData;
    }

    public final int getLatestRtt() {
        return latestRtt.get();
    }

    // =============================== UTIL CLASSES ==============================

    /**
     * Updates the RTT variance with the deviation of a new sample
     */
    private static final class RttVarUpdater implements IntUnaryOperator {
        private final int currentRttVar;

        public RttVarUpdater(int currentRttVar) {
            this.currentRttVar = currentRttVar;
        }

        @Override
        public int applyAsInt(int operand) {
            // A 3/4 old plus 1/4 new weighting, with +2 to round to nearest. Example: old variance
            // 50 and deviation 30 gives (150 + 30 + 2) / 4 = 45.
            return (operand * 3 + currentRttVar + 2) / 4;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) { return true; }
            if (!(other instanceof RttVarUpdater)) { return false; }
            RttVarUpdater that = (RttVarUpdater) other;
            return currentRttVar == that.currentRttVar;
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(currentRttVar);
        }

        @Override
        public String toString() {
            return "RttVarUpdater(currentRttVar=" + currentRttVar + ")";
        }
    }

    /**
     * Updates the smoothed RTT with a new sample
     */
    private static final class SmoothedRttUpdater implements IntUnaryOperator {
        private final int rttSample;

        public SmoothedRttUpdater(int rttSample) {
            this.rttSample = rttSample;
        }

        @Override
        public int applyAsInt(int operand) {
            // A 7/8 old plus 1/8 new weighting, with +4 to round. Example: old 100 and sample 120
            // gives (700 + 120 + 4) / 8 = 103.
            return (operand * 7 + rttSample + 4) / 8;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) { return true; }
            if (!(other instanceof SmoothedRttUpdater)) { return false; }
            SmoothedRttUpdater that = (SmoothedRttUpdater) other;
            return rttSample == that.rttSample;
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(rttSample);
        }

        @Override
        public String toString() {
            return "SmoothedRttUpdater(rrtSample=" + rttSample + ")";
        }
    }

    /**
     * Slow start and congestion avoidance window increaser
     */
    private static final class CongestionWindowIncreaser implements LongUnaryOperator {
        private final SentPacketStatus packetStatus;
        private final long slowStartThreshold;

        public CongestionWindowIncreaser(SentPacketStatus packetStatus, long slowStartThreshold) {
            Intrinsics.checkNotNullParameter(packetStatus, "packetStatus");
            this.packetStatus = packetStatus;
            this.slowStartThreshold = slowStartThreshold;
        }

        @Override
        public long applyAsLong(long operand) {
            // Below the threshold the whole packet size is added (slow start); at or above it,
            // size*1200/window is added. Example: window 6600, threshold 6600, size 1200 gives
            // 1200*1200/6600 = 218, so the window becomes 6818. The divisor cannot be zero here,
            // since the window starts at 12000 and halving never goes below 2400.
            return operand + (operand < slowStartThreshold ?
                    packetStatus.getSize() :
                    (packetStatus.getSize() * 1200) / operand);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) { return true; }
            if (!(other instanceof CongestionWindowIncreaser)) { return false; }
            CongestionWindowIncreaser that = (CongestionWindowIncreaser) other;
            // The packet is compared by equals through Intrinsics.areEqual, not by identity.
            return Intrinsics.areEqual(packetStatus, that.packetStatus) &&
                    slowStartThreshold == that.slowStartThreshold;
        }

        @Override
        public int hashCode() {
            int result = packetStatus.hashCode();
            result = (result * 31) + Long.hashCode(slowStartThreshold);
            return result;
        }

        @Override
        public String toString() {
            return "IncreaseCongestionWindowUpdater(packetStatus=" + packetStatus + ", slowStartThreshold=" + slowStartThreshold + ")";
        }
    }

    /**
     * Halves the window with a floor of 2*1200. Example: 4000 halves to 2000, which is raised to
     * 2400; 13200 becomes 6600.
     */
    private static final class CongestionWindowHalver implements LongUnaryOperator {
        @Override
        public long applyAsLong(long operand) {
            long val = operand / 2;
            return val < 2L * 1200? 2L * 1200: val;
        }
    }

    private static final class BytesInFlightDiscard implements LongUnaryOperator {
        private final long discardBytes;

        public BytesInFlightDiscard(long discardBytes) {
            this.discardBytes = discardBytes;
        }

        @Override
        public long applyAsLong(long operand) {
            // Example: removing 1500 bytes from 1000 in flight yields 0, not -500.
            return Math.max(operand - discardBytes, 0L);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) { return true; }
            if (!(other instanceof BytesInFlightDiscard)) { return false; }
            BytesInFlightDiscard that = (BytesInFlightDiscard) other;
            return discardBytes == that.discardBytes;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(discardBytes);
        }

        @Override
        public String toString() {
            return "BytesInFlightDiscard(discard=" + discardBytes + ")";
        }
    }

}
