package quic

import java.net.ProtocolException
import java.nio.ByteBuffer

/**
 * A frame read from a received packet (RFC 9000 section 19).
 */
sealed class ReceivedFrame {

    /**
     * ranges holds (largest, smallest) pairs of acknowledged packet numbers, highest first;
     * delay is the peer's ack delay in milliseconds.
     */
    class AckFrame(val ranges: LongArray, val delay: Int) : ReceivedFrame()
    class CryptoFrame(val offset: Long, val data: ByteArray) : ReceivedFrame()
    class StreamFrame(val streamId: Int, val offset: Long, val data: ByteArray, val fin: Boolean) : ReceivedFrame()
    class ResetStreamFrame(val streamId: Int, val code: Long) : ReceivedFrame()
    class MaxDataFrame(val maxData: Long) : ReceivedFrame()
    class MaxStreamDataFrame(val streamId: Int, val maxData: Long) : ReceivedFrame()
    class MaxStreamsFrame(val maxStreams: Long, val bidirectional: Boolean) : ReceivedFrame()
    class NewConnectionIdFrame(val sequence: Int, val retirePriorTo: Int, val cid: ByteArray) : ReceivedFrame()
    class RetireConnectionIdFrame(val sequence: Int) : ReceivedFrame()
    class PathChallengeFrame(val data: ByteArray) : ReceivedFrame()
    class ConnectionCloseFrame(val code: Long, val reason: String) : ReceivedFrame()
    object HandshakeDoneFrame : ReceivedFrame()
    object PaddingFrame : ReceivedFrame()

    /** PING, NEW_TOKEN, PATH_RESPONSE and the BLOCKED frames: they only ask for an ack. */
    object OtherFrame : ReceivedFrame()

    /** ACK, PADDING and CONNECTION_CLOSE are not acknowledged. */
    val isAckEliciting: Boolean
        get() = this !is AckFrame && this !is PaddingFrame && this !is ConnectionCloseFrame

    companion object {

        /** Reads every frame up to the buffer's limit. */
        fun parse(buffer: ByteBuffer): List<ReceivedFrame> {
            val frames = ArrayList<ReceivedFrame>()
            while (buffer.hasRemaining()) {
                frames.add(read(buffer))
            }
            return frames
        }

        private fun varInt(buffer: ByteBuffer) = FrameCodec.readVarInt(buffer)
        private fun varLong(buffer: ByteBuffer) = FrameCodec.readVarLong(buffer)
        private fun bytes(buffer: ByteBuffer, count: Int) = ByteArray(count).also { buffer.get(it) }

        private fun read(buffer: ByteBuffer): ReceivedFrame {
            val type = varInt(buffer)
            return when (type) {
                0x00 -> PaddingFrame
                0x01 -> OtherFrame
                0x02, 0x03 -> readAck(buffer, type == 0x03)
                0x04 -> ResetStreamFrame(varInt(buffer), varLong(buffer)).also { varLong(buffer) }
                0x05 -> ResetStreamFrame(varInt(buffer), varLong(buffer)) // STOP_SENDING: reset in turn
                0x06 -> CryptoFrame(varLong(buffer), bytes(buffer, varInt(buffer)))
                0x07 -> OtherFrame.also { bytes(buffer, varInt(buffer)) }
                in 0x08..0x0f -> {
                    val streamId = varInt(buffer)
                    val offset = if (type and 0x04 != 0) varLong(buffer) else 0L
                    val length = if (type and 0x02 != 0) varInt(buffer) else buffer.remaining()
                    StreamFrame(streamId, offset, bytes(buffer, length), type and 0x01 != 0)
                }
                0x10 -> MaxDataFrame(varLong(buffer))
                0x11 -> MaxStreamDataFrame(varInt(buffer), varLong(buffer))
                0x12, 0x13 -> MaxStreamsFrame(varLong(buffer), type == 0x12)
                0x14, 0x16, 0x17 -> OtherFrame.also { varLong(buffer) }
                0x15 -> OtherFrame.also { varLong(buffer); varLong(buffer) }
                0x18 -> {
                    val sequence = varInt(buffer)
                    val retirePriorTo = varInt(buffer)
                    val cid = bytes(buffer, buffer.get().toInt() and 0xff)
                    bytes(buffer, 16) // stateless reset token
                    NewConnectionIdFrame(sequence, retirePriorTo, cid)
                }
                0x19 -> RetireConnectionIdFrame(varInt(buffer))
                0x1a -> PathChallengeFrame(bytes(buffer, 8))
                0x1b -> OtherFrame.also { bytes(buffer, 8) }
                0x1c, 0x1d -> {
                    val code = varLong(buffer)
                    if (type == 0x1c) varLong(buffer) // frame type
                    ConnectionCloseFrame(code, String(bytes(buffer, varInt(buffer))))
                }
                0x1e -> HandshakeDoneFrame
                else -> throw ProtocolException("unknown frame type $type")
            }
        }

        /** The gap and length of each further range count down from the previous range. */
        private fun readAck(buffer: ByteBuffer, withEcn: Boolean): AckFrame {
            val largest = varLong(buffer)
            // the peer's ack_delay_exponent is the default 3: units of 8 microseconds
            val delay = (varLong(buffer) * 8 / 1000).toInt()
            val count = varInt(buffer)
            val ranges = LongArray(2 * count + 2)
            ranges[0] = largest
            ranges[1] = largest - varLong(buffer)
            for (i in 1..count) {
                ranges[2 * i] = ranges[2 * i - 1] - varLong(buffer) - 2
                ranges[2 * i + 1] = ranges[2 * i] - varLong(buffer)
            }
            if (withEcn) repeat(3) { varLong(buffer) }
            return AckFrame(ranges, delay)
        }
    }
}
