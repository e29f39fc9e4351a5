package quic

import java.util.concurrent.ConcurrentSkipListMap

/**
 * The packets one level has in flight, and the timers of RFC 9002: an acknowledgement retires
 * packets (and gives an RTT sample), overtaken or late ones are lost (a congestion event), and
 * when nothing is acknowledged for a probe timeout the oldest packet's frames are sent again,
 * on the 1st, 2nd, 4th, 8th ... timeout in a row, so probes back off exponentially.
 */
class LossTimer(private val recovery: LossRecovery) {
    private val inFlight = ConcurrentSkipListMap<Long, SentPacketStatus>()
    @Volatile
    private var level: EncryptionLevel? = null
    @Volatile
    private var lastActivity = 0L
    @Volatile
    private var probes = CountedRunner()

    fun onPacketSent(status: SentPacketStatus) {
        level = status.packet.encryptionLevel
        if (inFlight.isEmpty()) lastActivity = status.timeSent
        inFlight[status.packet.number] = status
    }

    fun onAckReceived(ack: ReceivedFrame.AckFrame, now: Long) {
        val level = level ?: return
        val detector = recovery.getLossDetector(level)
        val ranges = ack.ranges
        var largestNewlyAcked: SentPacketStatus? = null
        for (i in ranges.indices step 2) {
            val acked = inFlight.subMap(ranges[i + 1], true, ranges[i], true)
            for (status in acked.values) {
                recovery.onPacketAcked(status)
                detector.onAcked(status)
                if (largestNewlyAcked == null || status.packet.number > largestNewlyAcked.packet.number) {
                    largestNewlyAcked = status
                }
            }
            acked.clear()
        }
        if (largestNewlyAcked != null) {
            // only the largest acknowledged packet gives an RTT sample
            if (largestNewlyAcked.packet.number == ranges[0]) {
                recovery.updateRtt(now, largestNewlyAcked.timeSent, ack.delay)
            }
            lastActivity = now
            probes = CountedRunner()
        }
        val history = recovery.getSentPacketHistory(level)
        history.largestAcked = maxOf(history.largestAcked, ranges[0])
        detectLost(level, now)
    }

    fun update() {
        val level = level ?: return
        val now = System.currentTimeMillis()
        detectLost(level, now)
        if (!inFlight.isEmpty() && now - lastActivity >= recovery.probeTimeout) {
            lastActivity = now
            probes.runAndAdvance { probe(level) }
        }
    }

    private fun probe(level: EncryptionLevel) {
        val oldest = inFlight.firstEntry()?.value ?: return
        val history = recovery.getSentPacketHistory(level)
        history.resend(oldest.packet.frames)
        if (!history.hasPending()) {
            recovery.trackSentFrame(level, FrameFactory.getPingFrame())
        }
    }

    private fun detectLost(level: EncryptionLevel, now: Long) {
        val largestAcked = recovery.getSentPacketHistory(level).largestAcked
        if (largestAcked < 0) return
        val lossDelay = maxOf(recovery.latestRtt, recovery.smoothedRtt) * 9 / 8
        val detector = recovery.getLossDetector(level)
        val lost = detector.lostPackets(inFlight.values, largestAcked, now - lossDelay)
        for (status in lost) {
            inFlight.remove(status.packet.number)
            // LossRecovery's congestion event for a lost packet: bytes out of flight, window halved
            recovery.onPacketLost(status)
        }
        // each goes to the front of the queue: the oldest last, so that it is sent first
        lost.asReversed().forEach(detector::onLost)
    }

    /** Drops the packets in flight, their bytes included. */
    fun cancel() {
        inFlight.values.forEach(recovery::updateBytesInFlight)
        inFlight.clear()
    }
}
