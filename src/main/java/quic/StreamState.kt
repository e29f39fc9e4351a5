/*
 * Rebuilds length-prefixed frames from stream data. receive joins new bytes to the leftover
 * pending ones, reads as many whole frames as are present, passes each to the subclass's onFrame
 * and keeps the rest for the next call. Once finish is called, pending is emptied and all further
 * data is ignored, even in the middle of the loop.
 */
package quic

import app.peer.WireUtils
import java.net.UnknownServiceException
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer

/**
 * Splits what arrives on a stream into multistream-select frames (a varint length, then that
 * many bytes) and hands each whole frame to onFrame, keeping a partial frame for the next data.
 */
abstract class StreamState {
    private var pending = ByteArray(0)
    @Volatile
    private var finished = false

    fun finish() {
        finished = true
        pending = ByteArray(0)
    }

    @Throws(Exception::class)
    protected abstract fun onFrame(stream: Stream, frame: ByteBuffer)

    @Throws(Exception::class)
    private fun receive(stream: Stream, data: ByteBuffer) {
        if (finished) return
        val bytes = ByteArray(data.remaining())
        data.get(bytes)
        val buffer = ByteBuffer.wrap(pending + bytes)
        // Checking finished on every round lets onFrame stop the loop by calling finish.
        while (buffer.hasRemaining() && !finished) {
            // The mark lets an incomplete frame be rewound to its length prefix: if the prefix
            // says 5 but only 3 bytes follow, the prefix and the 3 bytes stay pending.
            buffer.mark()
            val frame = try {
                reader.readFrame(buffer)
            } catch (e: BufferUnderflowException) {
                null
            }
            if (frame == null || frame.size > buffer.remaining()) {
                buffer.reset()
                break
            }
            buffer.get(frame)
            // A "na\n" frame throws here, before onFrame is called, so the subclass never sees it.
            if (frame.contentEquals(notAvailable)) {
                throw UnknownServiceException("protocol not available")
            }
            onFrame(stream, ByteBuffer.wrap(frame))
        }
        pending = ByteArray(buffer.remaining()).also { buffer.get(it) }
    }

    /** The frame layout of multistream-select. */
    object Reader {
        /** Reads a length prefix and returns an array of that length, for the caller to fill. */
        fun readFrame(buffer: ByteBuffer): ByteArray = ByteArray(WireUtils.readVarintBuffer(buffer))

        /** Whether the frame is a protocol line (it ends with a newline), not a payload. */
        fun isEnd(frame: ByteBuffer): Boolean =
            frame.limit() > 0 && frame.get(frame.limit() - 1) == '\n'.code.toByte()
    }

    companion object {
        val reader = Reader
        private val notAvailable = "na\n".toByteArray()

        /** Hands the data to the state; a peer that answers "na" raises UnknownServiceException. */
        @Throws(Exception::class)
        fun receive(state: StreamState, stream: Stream, data: ByteBuffer) = state.receive(stream, data)

        /** A protocol line carries no payload. */
        fun isFrameEmpty(frame: ByteBuffer): Boolean = reader.isEnd(frame)
    }
}
