// Temporary declarations of the QUIC types the existing quic, dht and app.peer files use, with the
// signatures their callers need. The QUIC client replaces this whole file.
package quic

import app.peer.NetEvent
import app.peer.PeerIdentity
import app.peer.Responder
import tech.kwik.agent15.TlsConstants.CipherSuite
import tech.kwik.agent15.engine.TlsEngine
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketException
import java.net.UnknownServiceException
import java.nio.ByteBuffer
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.concurrent.TimeoutException
import javax.net.ssl.X509TrustManager

private const val PENDING = "QUIC client: connect, streams and requests against a real QUIC server"

interface Connection {
    @Throws(InterruptedException::class, TimeoutException::class)
    fun openStream(handler: (Stream) -> StreamHandler, bidirectional: Boolean): Stream

    fun remoteId(): Any

    fun close()
}

interface Stream {
    fun resetStream(errorCode: Long)

    fun pause(errorCode: Long)

    fun isZeroRtt(): Boolean

    fun isData(): Boolean

    fun isCrypto(): Boolean

    @Throws(InterruptedException::class, TimeoutException::class)
    fun request(timeout: Long, vararg frames: ByteBuffer): ByteBuffer
}

interface StreamHandler {
    fun complete()

    fun receive(data: ByteBuffer)

    fun isRequestResponse(): Boolean

    fun cancel()
}

abstract class StreamState {
    fun finish(): Unit = TODO(PENDING)

    @Throws(Exception::class)
    protected abstract fun onFrame(stream: Stream, frame: ByteBuffer)

    companion object {
        val reader: Companion get() = this

        @Throws(UnknownServiceException::class)
        fun receive(state: StreamState, stream: Stream, data: ByteBuffer): Unit = TODO(PENDING)

        fun isFrameEmpty(frame: ByteBuffer): Boolean = TODO(PENDING)

        fun readFrame(buffer: ByteBuffer): ByteArray = TODO(PENDING)

        fun isEnd(frame: ByteBuffer): Boolean = TODO(PENDING)
    }
}

/** Passes a node's events on to its listener until closed. */
class EventBus(private val events: (NetEvent) -> Unit) {
    @Volatile
    private var closed = false

    fun post(event: NetEvent) {
        if (!closed) events(event)
    }

    fun close() {
        closed = true
    }
}

enum class FrameType {
    AckFrame, ConnectionCloseFrame, CryptoFrame, DataBlockedFrame, MaxDataFrame,
    MaxStreamDataFrame, MaxStreamsFrame, NewConnectionIdFrame, PaddingFrame, PathResponseFrame,
    PingFrame, ResetStreamFrame, RetireConnectionIdFrame, StreamDataBlockedFrame, StreamFrame
}

class Frame(val type: FrameType, val bytes: ByteArray) {
    val size: Int get() = TODO(PENDING)
}

object FrameCodec {
    fun varIntSize(value: Long): Int = TODO(PENDING)

    fun writeVarInt(value: Int, buffer: ByteBuffer): Unit = TODO(PENDING)

    fun writeVarLong(value: Long, buffer: ByteBuffer): Unit = TODO(PENDING)

    fun encodeInt(value: Int, length: Int): ByteArray = TODO(PENDING)

    fun randomId(byteCount: Int): Int = TODO(PENDING)
}

abstract class ReceivedFrame {
    class AckFrame(val ranges: LongArray) : ReceivedFrame()
}

enum class EncryptionLevel {
    Initial, Handshake, App;

    companion object {
        fun all(): Iterable<EncryptionLevel> = TODO(PENDING)
    }
}

abstract class Packet {
    abstract val encryptionLevel: EncryptionLevel

    companion object {
        fun isAckEliciting(packet: Packet): Boolean = TODO(PENDING)
    }
}

class PacketProtector(connId: Int, level: EncryptionLevel, tlsEngine: TlsEngine, history: SentPacketHistory) {
    fun reset(): Unit = TODO(PENDING)
}

class SentPacketHistory {
    fun trackSent(frame: Frame): Unit = TODO(PENDING)

    fun trackReceived(frame: Frame): Unit = TODO(PENDING)

    fun clear(): Unit = TODO(PENDING)
}

class SentPacketStatus(val packet: Packet, val timeSent: Long, val size: Int)

class LossDetector(connId: Int, level: EncryptionLevel, history: SentPacketHistory, ackTracker: AckTracker)

class LossTimer(recovery: LossRecovery) {
    fun update(): Unit = TODO(PENDING)

    fun onPacketSent(status: SentPacketStatus): Unit = TODO(PENDING)

    fun onAckReceived(ackFrame: ReceivedFrame.AckFrame, time: Long): Unit = TODO(PENDING)

    fun cancel(): Unit = TODO(PENDING)
}

abstract class RecoveryBase(val connId: Int) {
    protected open fun resetState(): Unit = TODO(PENDING)
}

abstract class IdRegistry(initial: ConnectionIdEntry) {
    fun lastSequence(): Int = TODO(PENDING)

    fun entries(): MutableList<ConnectionIdEntry> = TODO(PENDING)

    fun currentId(): Int = TODO(PENDING)
}

class ConnectionIdEntry(val sequence: Int, cid: Int, state: ConnectionIdState) {
    fun cid(): Int = TODO(PENDING)

    fun state(): ConnectionIdState = TODO(PENDING)

    fun setState(state: ConnectionIdState): Unit = TODO(PENDING)
}

enum class ConnectionIdState { NEW, USED, IN_USE }

class TransportError(val errorCode: ErrorCode) {
    fun code(): Long = TODO(PENDING)

    enum class ErrorCode { NO_ERROR }
}

class ClientConnection : Connection {
    @Throws(InterruptedException::class, SocketException::class, TimeoutException::class)
    fun connect(timeout: Int): Unit = TODO(PENDING)

    override fun openStream(handler: (Stream) -> StreamHandler, bidirectional: Boolean): Stream = TODO(PENDING)

    override fun remoteId(): Any = TODO(PENDING)

    override fun close(): Unit = TODO(PENDING)

    companion object {
        fun create(
            socket: DatagramSocket, connectTimeout: Int, host: String, peerId: PeerIdentity,
            address: InetSocketAddress, version: Int, cipherSuites: List<CipherSuite>,
            trustManager: X509TrustManager, certificate: X509Certificate, privateKey: PrivateKey,
            streamHandler: (Stream) -> StreamHandler, eventBus: EventBus,
        ): ClientConnection = TODO(PENDING)
    }
}

class ResponderHandler {
    companion object {
        fun create(stream: Stream, responder: Responder): StreamHandler = TODO(PENDING)
    }
}

class PeerTrustManager : X509TrustManager {
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?): Unit = TODO(PENDING)

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?): Unit = TODO(PENDING)

    override fun getAcceptedIssuers(): Array<X509Certificate> = TODO(PENDING)
}
