/*
 * Tests ACK handling in both directions. AckTracker builds ACK ranges for received packets and
 * drops them once the packet carrying them is acknowledged. LossRecovery turns acknowledgements
 * into RTT samples, lost packets, window halving and resent frames. CountedRunner limits how often
 * a probe runs.
 */
package quic

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.ByteBuffer

/** Acknowledging received packets, and what acknowledgements of sent ones do to RTT, window and frames. */
class LossRecoveryTest {

    @Test
    fun ackRangesCoverReceivedPacketsUntilThePacketCarryingThemIsAcknowledged() {
        val tracker = AckTracker()
        // Packets 0, 1, 2 and 5 give two ranges, 5 alone and 0 to 2, listed largest first.
        for (number in listOf(0L, 1, 2, 5)) tracker.onPacketReceived(EncryptionLevel.Handshake, true, number, 0)
        assertTrue(tracker.shouldSendAck(EncryptionLevel.Handshake))
        // our packet 0 carries the ACK frame
        val frame = tracker.buildFrame(0) { _: Any? -> true }
        val ack = ReceivedFrame.parse(ByteBuffer.wrap(frame.bytes)).single() as ReceivedFrame.AckFrame
        assertArrayEquals(longArrayOf(5, 5, 2, 0), ack.ranges)
        // Once a frame is built no new ACK is due, though the ranges are still held.
        assertFalse(tracker.shouldSendAck(EncryptionLevel.Handshake))
        // The ranges stay until acknowledged, so another packet can still carry them.
        assertTrue(tracker.buildFrame(1) { _: Any? -> true } != null)
        // the peer acknowledges our packet 0: those numbers need no further ACK
        tracker.onAckReceived(ReceivedFrame.AckFrame(longArrayOf(0, 0), 0))
        assertNull(tracker.buildFrame(2) { _: Any? -> true })
    }

    @Test
    fun acksSampleTheRttAndLostPacketsHalveTheWindowAndGoAgain() {
        val recovery = object : LossRecovery(1, 100) {
            override fun resetState() {}
        }
        val level = EncryptionLevel.App
        val history = recovery.getSentPacketHistory(level)
        // Five frames are queued in the history, then drawn out to be sent one per packet.
        for (limit in 0L..4) recovery.trackSentFrame(level, FrameFactory.createMaxDataFrame(limit))
        val frames = history.poll(1000)
        // Packet n leaves at 1000 + n and takes 1200 bytes of the window.
        frames.forEachIndexed { n, frame -> recovery.onPacketSent(Packet(level, n.toLong(), listOf(frame)), 1000L + n, 1200) }
        assertEquals(12000L - 5 * 1200, recovery.availableWindow)

        // packet 4 acknowledged 80 ms after it left: packets 0 and 1, three numbers behind, are lost
        recovery.onAckFrameReceived(ReceivedFrame.AckFrame(longArrayOf(4, 4), 10), level, 1084)
        // Sent at 1004 and acknowledged at 1084.
        assertEquals(80, recovery.latestRtt)
        assertEquals(80, recovery.smoothedRtt)
        // The first sample sets rttvar to half of 80, which is 40, and it counts four times in the
        // timeout.
        assertEquals(80 + 4 * 40 + 26, recovery.probeTimeout)
        // window 12000 halved once to 6000; in flight 2400 (packets 2 and 3)
        assertEquals(6000L - 2400, recovery.availableWindow)
        // The lost packets' frames go back into the history to be sent again.
        assertEquals(frames.subList(0, 2), history.poll(1000))

        // a second sample moves the smoothed RTT by an eighth: (7 * 80 + 100 + 4) / 8
        recovery.onAckFrameReceived(ReceivedFrame.AckFrame(longArrayOf(2, 2), 0), level, 1102)
        assertEquals(83, recovery.smoothedRtt)
        // Packet 2 is acknowledged while packet 3 still holds 1200 bytes; with no loss there is no
        // further halving.
        assertEquals(6000L - 1200, recovery.availableWindow)
    }

    @Test
    fun probesRunOnTheFirstSecondFourthAndEighthCallEvenWhenACallArrivesDuringARun() {
        val runner = CountedRunner()
        var runs = 0
        val probe = object : Runnable {
            override fun run() {
                // the second call arrives while the first run is still going
                if (++runs == 1) runner.runAndAdvance(this)
            }
        }
        // Seven outer calls plus the nested one make eight calls, and the runs fall on calls 1, 2,
        // 4 and 8.
        repeat(7) { runner.runAndAdvance(probe) }
        assertEquals(4, runs)
    }
}
