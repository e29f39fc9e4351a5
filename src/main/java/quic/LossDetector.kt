package quic

import diagnostics.DebugLog

/**
 * The packet number space of one level: records received packets for acknowledgement, and
 * applies acknowledgements and losses of sent packets to the level's frames. The loss rule is
 * RFC 9002 section 6.1: a packet is lost once a packet sent 3 numbers later is acknowledged,
 * or once it was sent before the loss time while a later one is acknowledged.
 */
class LossDetector(
    private val connId: Int,
    private val level: EncryptionLevel,
    private val history: SentPacketHistory,
    private val ackTracker: AckTracker
) {
    fun onPacketReceived(number: Long, ackEliciting: Boolean, time: Long) {
        ackTracker.onPacketReceived(level, ackEliciting, number, time)
    }

    fun lostPackets(inFlight: Collection<SentPacketStatus>, largestAcked: Long, lossTime: Long): List<SentPacketStatus> =
        inFlight.filter {
            val number = it.packet.number
            number < largestAcked && (largestAcked - number >= 3 || it.timeSent <= lossTime)
        }

    fun onAcked(status: SentPacketStatus) {
        status.packet.frames.forEach(history::trackReceived)
    }

    fun onLost(status: SentPacketStatus) {
        DebugLog.log("connection $connId: $level packet ${status.packet.number} lost")
        history.resend(status.packet.frames)
    }
}
