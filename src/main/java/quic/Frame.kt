package quic

/**
 * An encoded frame to send. FrameFactory builds them.
 */
class Frame(val type: FrameType, val bytes: ByteArray) {
    val size: Int get() = bytes.size
}

enum class FrameType {
    AckFrame, ConnectionCloseFrame, CryptoFrame, DataBlockedFrame, MaxDataFrame,
    MaxStreamDataFrame, MaxStreamsFrame, NewConnectionIdFrame, PaddingFrame, PathResponseFrame,
    PingFrame, ResetStreamFrame, RetireConnectionIdFrame, StreamDataBlockedFrame, StreamFrame
}
