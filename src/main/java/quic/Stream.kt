/*
 * Defines the stream interface, its connection-side implementation and the helper that puts
 * received bytes in order. Incoming data enters onData and is parked by offset. takeInOrder then
 * hands the contiguous part either to the answer buffer, for request-response handlers, or to the
 * handler through connection callbacks. Outgoing bytes collect in output and leave through
 * nextFrame, bounded by connection credit, the peer's stream limit and CHUNK. receiveDone and
 * sendDone close each direction once.
 */
package quic

import java.io.ByteArrayOutputStream
import java.net.ConnectException
import java.nio.ByteBuffer
import java.util.TreeMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * One stream of a connection.
 */
interface Stream {

    /** Sends the frames, ends the sending side and waits timeout seconds for the whole answer. */
    @Throws(InterruptedException::class, TimeoutException::class, ConnectException::class)
    fun request(timeout: Long, vararg frames: ByteBuffer): ByteBuffer

    /** Queues the frames' remaining bytes; fin ends the sending side after them. */
    fun writeOutput(fin: Boolean, vararg frames: ByteBuffer)

    /** Ends the sending side abruptly (RESET_STREAM); the peer is told the code. */
    fun resetStream(code: Long)

    /** Drops what still arrives, and resets the sending side with the code. */
    fun pause(code: Long)

    fun isZeroRtt(): Boolean

    fun isData(): Boolean

    fun isCrypto(): Boolean
}

/**
 * A stream of a ClientConnection. What arrives is put in order and handed to the stream's
 * handler, or kept as the answer request() returns when the handler is a request-response one;
 * what is written goes out in STREAM frames as far as the peer's flow control allows. The
 * connection calls the internal members holding its lock.
 */
internal class ConnectionStream(
    private val connection: ClientConnection,
    val streamId: Int,
    internal var sendLimit: Long,
    handlerFactory: (Stream) -> StreamHandler
) : Stream {
    /**
     * The factory gets this stream before the fields below are initialized, so it can keep the
     * reference but must not use the stream yet.
     */
    val handler: StreamHandler = handlerFactory(this)

    /**
     * Holds pieces that arrived ahead of readOffset, keyed by their offset; a later piece with the
     * same offset replaces the waiting one.
     */
    private val received = TreeMap<Long, ByteArray>()
    internal var readOffset = 0L
        private set
    private var finalSize = -1L
    internal var receiveLimit = ClientConnection.STREAM_WINDOW
    internal var receiveDone = false
    private var paused = false
    private val answer = ByteArrayOutputStream()
    /**
     * Released once, when the received data ends or abort runs, and only for a request-response
     * handler.
     */
    private val answered = CountDownLatch(1)
    @Volatile
    private var error: String? = null

    private var output = ByteArray(0)
    private var outputStart = 0
    internal val hasOutput: Boolean get() = outputStart < output.size
    private var finQueued = false
    internal var sendOffset = 0L
        private set
    private var blockedAt = -1L
    internal var sendDone = false

    override fun request(timeout: Long, vararg frames: ByteBuffer): ByteBuffer {
        writeOutput(true, *frames)
        // With a handler that is not request-response the latch is never released, so the call
        // ends in TimeoutException.
        if (!answered.await(timeout, TimeUnit.SECONDS)) {
            throw TimeoutException("no answer on stream $streamId in $timeout s")
        }
        error?.let { throw ConnectException(it) }
        return ByteBuffer.wrap(answer.toByteArray())
    }

    override fun writeOutput(fin: Boolean, vararg frames: ByteBuffer) {
        val data = ByteArrayOutputStream()
        for (frame in frames) {
            val bytes = ByteArray(frame.remaining())
            frame.get(bytes)
            data.write(bytes)
        }
        connection.write(this, data.toByteArray(), fin)
    }

    override fun resetStream(code: Long) = connection.reset(this, code)

    override fun pause(code: Long) {
        // The flag is set under the connection's lock, so later onData calls neither deliver data
        // to the handler nor complete it; abort still cancels it.
        connection.locked { paused = true }
        resetStream(code)
    }

    override fun isZeroRtt(): Boolean = false

    override fun isData(): Boolean = true

    override fun isCrypto(): Boolean = false

    internal fun append(data: ByteArray, fin: Boolean) {
        if (sendDone || finQueued) throw IllegalStateException("stream $streamId is closed for writing")
        // Drops the already sent prefix before appending: 10 bytes with 4 sent, plus 3 new bytes,
        // leave 9 bytes starting at index 0.
        output = output.copyOfRange(outputStart, output.size) + data
        outputStart = 0
        finQueued = fin
    }

    /** The next STREAM frame within the connection's credit, or null when none may go out now. */
    internal fun nextFrame(connectionCredit: Long): Frame? {
        if (sendDone) return null
        // For example, a credit of 5000, 300 bytes left under sendLimit, a CHUNK of 1000 and 2000
        // bytes pending give a 300-byte frame.
        val length = minOf(connectionCredit, sendLimit - sendOffset, CHUNK, (output.size - outputStart).toLong()).toInt()
        // Fin goes only on the frame that takes the last queued byte; when nothing is left to
        // send, it goes out in an empty frame.
        val fin = finQueued && outputStart + length == output.size
        if (length <= 0 && !fin) return null
        val frame = FrameFactory.createStreamFrame(streamId, sendOffset, output.copyOfRange(outputStart, outputStart + length), fin)
        outputStart += length
        sendOffset += length
        sendDone = fin
        return frame
    }

    /** STREAM_DATA_BLOCKED, once per limit, when data waits for the peer's stream limit. */
    internal fun blockedFrame(): Frame? {
        // Once sendLimit is reached with data still waiting, this reports one time; it reports
        // again only after the limit rises and is reached again.
        if (!hasOutput || sendOffset < sendLimit || blockedAt == sendLimit) return null
        blockedAt = sendLimit
        return FrameFactory.createStreamDataBlockedFrame(streamId, sendLimit)
    }

    internal fun resetFrame(code: Long): Frame? {
        // Only one of fin or reset ends the sending side. The reset's final size is the number of
        // bytes already sent, and any unsent output is discarded.
        if (sendDone) return null
        sendDone = true
        output = ByteArray(0)
        outputStart = 0
        return FrameFactory.createResetStreamFrame(streamId, code, sendOffset)
    }

    /** Takes a STREAM frame's data; returns how many new bytes came in order. */
    internal fun onData(offset: Long, data: ByteArray, fin: Boolean): Int {
        if (receiveDone) return 0
        if (fin) finalSize = offset + data.size
        // A piece that ends at or before readOffset holds only bytes already delivered, so it is
        // not kept.
        if (offset + data.size > readOffset) received[offset] = data
        val start = readOffset
        // For example, with readOffset 0, a 5-byte piece at offset 5 is parked and 0 is returned;
        // a 5-byte piece at offset 0 then delivers both, readOffset becomes 10 and 10 is returned.
        readOffset = takeInOrder(received, readOffset, ::deliver)
        val delivered = (readOffset - start).toInt()
        if (readOffset == finalSize) {
            receiveDone = true
            if (handler.isRequestResponse()) answered.countDown() else if (!paused) connection.callback { handler.complete() }
        }
        return delivered
    }

    private fun deliver(part: ByteArray) {
        if (handler.isRequestResponse()) {
            answer.write(part)
        } else if (!paused) {
            connection.callback { handler.receive(ByteBuffer.wrap(part)) }
        }
    }

    /** The peer reset the stream, or the connection ended. */
    internal fun abort(reason: String) {
        // error is set before the latch is released, so request() throws ConnectException instead
        // of returning the data gathered so far.
        if (receiveDone) return
        receiveDone = true
        error = reason
        if (handler.isRequestResponse()) answered.countDown() else connection.callback { handler.cancel() }
    }

    override fun toString(): String = "Stream($streamId)"

    companion object {
        /** The most data one STREAM frame carries, so that it fits a packet with room to spare. */
        private const val CHUNK = 1000L
    }
}

/**
 * Passes on, in order, the received pieces (by offset) that continue at offset, dropping what
 * came twice; returns the offset after them.
 */
internal fun takeInOrder(received: TreeMap<Long, ByteArray>, offset: Long, consumer: (ByteArray) -> Unit): Long {
    var next = offset
    while (true) {
        val entry = received.firstEntry() ?: break
        if (entry.key > next) break
        received.pollFirstEntry()
        val skip = (next - entry.key).toInt()
        // A piece that lies wholly behind next is removed and passes nothing on.
        if (skip < entry.value.size) {
            consumer(entry.value.copyOfRange(skip, entry.value.size))
            next += entry.value.size - skip
        }
    }
    return next
}
