package quic

/**
 * A packet to send: its level, its number in that level's number space and its frames.
 */
class Packet(val encryptionLevel: EncryptionLevel, val number: Long, val frames: List<Frame>) {

    /** The frames one after the other, with PADDING up to minSize bytes. */
    fun payload(minSize: Int): ByteArray {
        val size = frames.sumOf { it.size }
        val payload = ByteArray(maxOf(size, minSize))
        var position = 0
        for (frame in frames) {
            frame.bytes.copyInto(payload, position)
            position += frame.size
        }
        return payload
    }

    companion object {
        fun isAckEliciting(packet: Packet): Boolean = packet.frames.any { FrameFactory.isAckEliciting(it) }

        /**
         * Bytes for the packet number on the wire (RFC 9000 A.2): enough to cover twice the
         * distance to the largest acknowledged number (-1 when none is).
         */
        fun numberLength(number: Long, largestAcked: Long): Int {
            val unacked = if (largestAcked < 0) number + 1 else number - largestAcked
            val bits = 64 - java.lang.Long.numberOfLeadingZeros(unacked) + 1
            return ((bits + 7) / 8).coerceIn(1, 4)
        }

        /**
         * The full packet number closest to largest + 1 that ends in the given bits (RFC 9000 A.3).
         */
        fun decodeNumber(largest: Long, truncated: Long, bits: Int): Long {
            val expected = largest + 1
            val window = 1L shl bits
            val halfWindow = window / 2
            val candidate = (expected and (window - 1).inv()) or truncated
            return when {
                candidate <= expected - halfWindow && candidate < (1L shl 62) - window -> candidate + window
                candidate > expected + halfWindow && candidate >= window -> candidate - window
                else -> candidate
            }
        }
    }
}
