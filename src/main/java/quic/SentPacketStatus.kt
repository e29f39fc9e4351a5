package quic

/**
 * An ack-eliciting packet in flight: when it was sent and the bytes it counts in flight.
 */
class SentPacketStatus(val packet: Packet, val timeSent: Long, val size: Int)
