/*
 * Drives one client QUIC connection from a private UDP socket to a single remote address. connect
 * installs Initial keys and starts the TLS handshake, whose messages TlsSender queues as CRYPTO
 * frames, then starts the receiver thread; TlsStatus installs Handshake and App keys as agent15
 * derives them and releases connect when the handshake finishes. The receiver thread opens each
 * datagram's packets and handles their frames under the lock, and on every socket timeout it
 * checks idleness, runs loss timers and flushes. Writers on other threads append stream data under
 * the same lock and flush themselves. terminate is the single end path: it aborts streams, wakes
 * waiters and closes the socket.
 */
package quic

import app.peer.PeerIdentity
import app.peer.peerIdFromCert
import diagnostics.DebugLog
import tech.kwik.agent15.ProtectionKeysType
import tech.kwik.agent15.NewSessionTicket
import tech.kwik.agent15.TlsConstants.CipherSuite
import tech.kwik.agent15.TlsConstants.NamedGroup
import tech.kwik.agent15.TlsConstants.SignatureScheme
import tech.kwik.agent15.TlsProtocolException
import tech.kwik.agent15.alert.ErrorAlert
import tech.kwik.agent15.alert.MissingExtensionAlert
import tech.kwik.agent15.engine.CertificateWithPrivateKey
import tech.kwik.agent15.engine.ClientMessageSender
import tech.kwik.agent15.engine.TlsClientEngineFactory
import tech.kwik.agent15.engine.TlsMessageParser
import tech.kwik.agent15.engine.TlsStatusEventHandler
import tech.kwik.agent15.extension.ApplicationLayerProtocolNegotiationExtension
import tech.kwik.agent15.extension.Extension
import tech.kwik.agent15.handshake.CertificateMessage
import tech.kwik.agent15.handshake.CertificateVerifyMessage
import tech.kwik.agent15.handshake.ClientHello
import tech.kwik.agent15.handshake.FinishedMessage
import java.io.IOException
import java.net.ConnectException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketException
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import javax.net.ssl.X509TrustManager
import kotlin.concurrent.withLock

/**
 * The client side of a QUIC v1 connection (RFC 9000, 9001, 9002) over its own UDP socket: the
 * TLS 1.3 handshake through agent15, with ALPN "libp2p", the node's certificate as client
 * certificate and the server's accepted only when it carries the expected peer id; then
 * streams both ways. One thread receives datagrams and runs the timers; every change of state
 * holds the connection's lock.
 */
class ClientConnection private constructor(
    private val socket: DatagramSocket,
    initialRtt: Int,
    host: String,
    private val peerId: PeerIdentity,
    private val remote: InetSocketAddress,
    private val version: Int,
    cipherSuites: List<CipherSuite>,
    trustManager: X509TrustManager,
    certificate: X509Certificate,
    privateKey: PrivateKey,
    private val streamHandler: (Stream) -> StreamHandler,
    private val eventBus: EventBus,
    private val connectionIds: ConnectionIdPool
) : LossRecovery(connectionIds.currentId(), initialRtt), Connection {

    /**
     * Reentrant because handlers already holding it call locked again, for example terminate
     * reached from a CONNECTION_CLOSE frame inside onDatagram.
     */
    private val lock = ReentrantLock()
    /**
     * Signalled when MAX_STREAMS raises the peer's stream limit or the connection ends, waking
     * openStream.
     */
    private val streamsAllowed = lock.newCondition()
    /**
     * The engine calls back into TlsSender and TlsStatus from startHandshake and
     * parseAndProcessHandshakeMessage, both of which run with the lock held.
     */
    private val engine = TlsClientEngineFactory.createClientEngine(TlsSender(), TlsStatus())
    private val tlsParser = TlsMessageParser(TransportParameters.parser)

    /**
     * Random id of the first Initial; it outlives later dcid changes because a Retry's integrity
     * tag is checked against it.
     */
    private val originalDcid = FrameCodec.randomBytes(8)
    /**
     * Replaced by a Retry's source id, by the server's first Initial source id, or by a newer
     * server id once the current one is retired.
     */
    private var dcid = originalDcid
    /**
     * Server ids by sequence number; empty until the server's first Initial opens, which limits
     * Retry and Version Negotiation to the time before that.
     */
    private val peerIds = TreeMap<Int, ByteArray>()
    private var dcidSequence = 0
    /**
     * Empty until a Retry supplies one; from then on every Initial header carries it.
     */
    private var token = ByteArray(0)
    private var retried = false
    /**
     * Kept so a Retry can resend the same ClientHello from CRYPTO offset 0.
     */
    private var clientHello = ByteArray(0)
    /**
     * Four bytes of the pool's current id; onPacket reads short-header destination ids with that
     * same width.
     */
    private val scid: ByteArray get() = FrameCodec.encodeInt(connectionIds.currentId(), 4)

    /**
     * Per encryption level, indexed by ordinal: received CRYPTO chunks by offset, the end of
     * contiguous data, bytes not yet forming a whole handshake message, and the next offset to
     * send.
     */
    private val cryptoReceived = Array(3) { TreeMap<Long, ByteArray>() }
    private val cryptoReadOffset = LongArray(3)
    private val cryptoUnparsed = Array(3) { ByteArray(0) }
    private val cryptoSendOffset = LongArray(3)

    /**
     * Open streams by id; closeIfDone removes each once both directions are finished.
     */
    private val streams = ConcurrentHashMap<Int, ConnectionStream>()
    /**
     * Index 0 counts bidirectional and index 1 unidirectional streams opened here, each checked
     * against peerMaxStreams at the same index.
     */
    private val openedStreams = LongArray(2)
    private val peerMaxStreams = LongArray(2)
    /**
     * Server-opened bidirectional streams so far, and how many it may open; the limit grows by one
     * per closed server stream.
     */
    private var remoteStreamsOpened = 0L
    private var remoteStreamLimit = MAX_STREAMS
    private var peerParameters = TransportParameters(emptyMap())
    /**
     * Connection-level send credit from the peer's MAX_DATA, with sent counting stream bytes
     * against it; blockedAt keeps the limit last reported in DATA_BLOCKED so each limit is
     * reported once.
     */
    private var sendLimit = 0L
    private var sent = 0L
    private var blockedAt = -1L
    /**
     * The MAX_DATA this client has granted, against received, the stream bytes delivered so far.
     */
    private var receiveLimit = CONNECTION_WINDOW
    private var ackOnlyPackets = 0
    private var received = 0L

    /**
     * Starts at this client's own value and only shrinks, to a lower positive value the server
     * announces.
     */
    private var idleTimeout = IDLE_TIMEOUT
    @Volatile
    private var lastReceived = System.currentTimeMillis()
    /**
     * Counted down by handshakeFinished or by terminate, so connect's wait ends either way and
     * failure tells which.
     */
    private val handshakeDone = CountDownLatch(1)
    @Volatile
    private var failure: String? = null
    @Volatile
    private var closed = false
    /**
     * Started only by connect, after the first flight has been sent.
     */
    private val receiver = Thread(::receive, "quic-$connId").apply { isDaemon = true }

    /**
     * Everything here must be set before connect calls startHandshake, because it shapes the
     * ClientHello and the checks on the server's certificate; a certificate whose peer id cannot
     * be read fails the hostname check, since the exception turns into null.
     */
    init {
        initPacketProtectors(engine)
        engine.setServerName(host)
        engine.addSupportedCiphers(cipherSuites)
        engine.add(ApplicationLayerProtocolNegotiationExtension("libp2p"))
        engine.add(TransportParameters.client(scid, IDLE_TIMEOUT, CONNECTION_WINDOW, STREAM_WINDOW, MAX_STREAMS))
        engine.setTrustManager(trustManager)
        // the certificate must carry the peer id this connection was made for
        engine.setHostnameVerifier { _, cert -> runCatching { peerIdFromCert(cert) }.getOrNull() == peerId }
        engine.setClientCertificateCallback { CertificateWithPrivateKey(certificate, privateKey) }
    }

    /** Runs the handshake; fails with a TimeoutException when it takes more than timeout seconds. */
    @Throws(InterruptedException::class, SocketException::class, TimeoutException::class)
    fun connect(timeout: Int) {
        // Makes the blocking receive return every TICK ms even without traffic, which drives loss
        // timers and the idle check.
        socket.soTimeout = TICK
        locked {
            // Initial keys derive from the destination id alone, so they must exist before the
            // ClientHello is sealed.
            getPacketProtector(EncryptionLevel.Initial).installInitial(dcid)
            try {
                // Makes TlsSender queue the ClientHello; the flush below sends it padded to a full
                // datagram.
                engine.startHandshake(NamedGroup.secp256r1,
                        listOf(SignatureScheme.ecdsa_secp256r1_sha256, SignatureScheme.rsa_pss_rsae_sha256))
            } catch (e: IOException) {
                terminate("handshake: ${e.message}")
                throw ConnectException("handshake: ${e.message}")
            }
            flush()
        }
        receiver.start()
        // With a timeout of 10, the caller waits at most 10 s; a late handshake then finds the
        // connection already terminated.
        if (!handshakeDone.await(timeout.toLong(), TimeUnit.SECONDS)) {
            terminate("no handshake in $timeout s")
            throw TimeoutException("no handshake with $remote in $timeout s")
        }
        // terminate also releases the latch, so a finished wait can still be a failure; failure
        // stays null only when nothing ended the connection.
        failure?.let { throw ConnectException(it) }
    }

    override fun openStream(handler: (Stream) -> StreamHandler, bidirectional: Boolean): Stream = locked {
        val kind = if (bidirectional) 0 else 1
        var wait = TimeUnit.SECONDS.toNanos(OPEN_TIMEOUT)
        // Waits while this kind's count has reached the peer's limit; awaitNanos releases the lock
        // and returns the time left, so all waiting together stays within OPEN_TIMEOUT.
        while (openedStreams[kind] >= peerMaxStreams[kind]) {
            if (closed) throw ConnectException("connection closed: $failure")
            if (wait <= 0) throw TimeoutException("$peerId allows no further stream")
            wait = streamsAllowed.awaitNanos(wait)
        }
        // Client ids have bit 0 clear and bit 1 set for unidirectional: the third bidirectional
        // stream (count 2) gets 8, and the first unidirectional one gets 2.
        val id = (4 * openedStreams[kind] + 2 * kind).toInt()
        openedStreams[kind]++
        val limit = peerParameters.number(if (bidirectional) TransportParameter.INITIAL_MAX_STREAM_DATA_BIDI_REMOTE
                else TransportParameter.INITIAL_MAX_STREAM_DATA_UNI)
        // The limit is the peer's initial credit for streams opened by this side, bidirectional or
        // unidirectional.
        val stream = ConnectionStream(this, id, limit, handler)
        // A unidirectional stream opened here never receives, so its receive side starts done and
        // closeIfDone waits only for sending.
        stream.receiveDone = !bidirectional
        streams[id] = stream
        stream
    }

    override fun remoteId(): PeerIdentity = peerId

    /** Sends CONNECTION_CLOSE and ends the connection. */
    override fun close() {
        // CONNECTION_CLOSE goes out first because terminate closes the socket.
        locked { sendClose(TransportError(TransportError.ErrorCode.NO_ERROR)) }
        terminate("closed")
    }

    override fun resetState() {
        streams.clear()
        cryptoReceived.forEach { it.clear() }
    }

    internal fun <T> locked(block: () -> T): T = lock.withLock(block)

    /** Runs a stream handler's callback on the event bus. */
    internal fun callback(task: () -> Unit) = eventBus.execute(task)

    /**
     * Append and flush share one lock, so each writer's data enters the stream in call order; data
     * beyond the credit stays in the stream until a later flush finds MAX_DATA or MAX_STREAM_DATA
     * room.
     */
    internal fun write(stream: ConnectionStream, data: ByteArray, fin: Boolean) = locked {
        if (closed) throw ConnectException("connection closed: $failure")
        stream.append(data, fin)
        flush()
    }

    /**
     * Queues RESET_STREAM when the stream yields one, then drops the stream if both directions are
     * finished.
     */
    internal fun reset(stream: ConnectionStream, code: Long) = locked {
        stream.resetFrame(code)?.let { trackSentFrame(EncryptionLevel.App, it) }
        closeIfDone(stream)
        flush()
    }

    /**
     * Only queues CRYPTO frames, which the next flush sends: the ClientHello at Initial level, and
     * the client's Certificate, CertificateVerify and Finished at Handshake level.
     */
    private inner class TlsSender : ClientMessageSender {
        override fun send(clientHello: ClientHello) {
            // Saved for a possible Retry.
            this@ClientConnection.clientHello = clientHello.bytes
            sendCrypto(EncryptionLevel.Initial, clientHello.bytes)
        }

        override fun send(finished: FinishedMessage) = sendCrypto(EncryptionLevel.Handshake, finished.bytes)

        override fun send(certificate: CertificateMessage) = sendCrypto(EncryptionLevel.Handshake, certificate.bytes)

        override fun send(certificateVerify: CertificateVerifyMessage) =
            sendCrypto(EncryptionLevel.Handshake, certificateVerify.bytes)
    }

    private inner class TlsStatus : TlsStatusEventHandler {
        override fun earlySecretsKnown() {}

        /**
         * Later packets of the same datagram can already use these keys, since each packet's
         * frames are handled before the next packet is opened.
         */
        override fun handshakeSecretsKnown() = getPacketProtector(EncryptionLevel.Handshake).installFromTls()

        /**
         * App keys are in place before connect returns, so streams opened right after can be
         * sealed.
         */
        override fun handshakeFinished() {
            getPacketProtector(EncryptionLevel.App).installFromTls()
            handshakeDone.countDown()
        }

        override fun newSessionTicketReceived(ticket: NewSessionTicket) {}

        /**
         * Without transport parameters the engine's alert ends the handshake; otherwise the peer's
         * limits become the initial send and stream credit.
         */
        override fun extensionsReceived(extensions: List<Extension>) {
            val parameters = extensions.filterIsInstance<TransportParameters>().firstOrNull()
                    ?: throw MissingExtensionAlert("no transport parameters")
            peerParameters = parameters
            sendLimit = parameters.number(TransportParameter.INITIAL_MAX_DATA)
            peerMaxStreams[0] = parameters.number(TransportParameter.INITIAL_MAX_STREAMS_BIDI)
            peerMaxStreams[1] = parameters.number(TransportParameter.INITIAL_MAX_STREAMS_UNI)
            val idle = parameters.number(TransportParameter.MAX_IDLE_TIMEOUT)
            // If the server announces 10000 ms, which is below 30000, idleTimeout becomes 10000; a
            // 0 (no limit) or a value at or above the current one is ignored.
            if (idle in 1 until idleTimeout) idleTimeout = idle
        }

        override fun isEarlyDataAccepted(): Boolean = false
    }

    /**
     * Splits a message into frames of at most CRYPTO_CHUNK bytes at consecutive offsets per level;
     * a 2300-byte message at offset 0 gives frames at 0, 1000 and 2000 of 1000, 1000 and 300
     * bytes.
     */
    private fun sendCrypto(level: EncryptionLevel, data: ByteArray) {
        for (offset in data.indices step CRYPTO_CHUNK) {
            val chunk = data.copyOfRange(offset, minOf(offset + CRYPTO_CHUNK, data.size))
            trackSentFrame(level, FrameFactory.createCryptoFrame(cryptoSendOffset[level.ordinal], chunk))
            cryptoSendOffset[level.ordinal] += chunk.size.toLong()
        }
    }

    /** Reassembles CRYPTO data and gives agent15 one whole handshake message at a time. */
    private fun onCrypto(level: EncryptionLevel, frame: ReceivedFrame.CryptoFrame) {
        val i = level.ordinal
        // A retransmitted chunk at the same offset replaces the earlier copy.
        cryptoReceived[i][frame.offset] = frame.data
        // Contiguous chunks from the read offset are appended to the unparsed bytes, and the read
        // offset moves past them.
        cryptoReadOffset[i] = takeInOrder(cryptoReceived[i], cryptoReadOffset[i]) { cryptoUnparsed[i] += it }
        while (cryptoUnparsed[i].size >= 4) {
            val data = cryptoUnparsed[i]
            // a type byte and a 3-byte length
            val length = ((data[1].toInt() and 0xff) shl 16) or ((data[2].toInt() and 0xff) shl 8) or (data[3].toInt() and 0xff)
            // Header bytes 0b 00 01 02 give length 258, so the message goes on once 262 bytes are
            // buffered; with fewer, the loop waits for more CRYPTO data.
            if (data.size < 4 + length) break
            // The rest may already begin the next message, which the loop tries next.
            cryptoUnparsed[i] = data.copyOfRange(4 + length, data.size)
            // The level the message arrived at tells agent15 which keys protected it.
            val keys = when (level) {
                EncryptionLevel.Initial -> ProtectionKeysType.None
                EncryptionLevel.Handshake -> ProtectionKeysType.Handshake
                EncryptionLevel.App -> ProtectionKeysType.Application
            }
            tlsParser.parseAndProcessHandshakeMessage(ByteBuffer.wrap(data, 0, 4 + length), engine, keys)
        }
    }

    private fun receive() {
        // One buffer is reused; each datagram is copied out at its own length before handling.
        val buffer = ByteArray(MAX_RECEIVE)
        while (!closed) {
            try {
                val datagram = DatagramPacket(buffer, buffer.size)
                socket.receive(datagram)
                // Datagrams from any other address are ignored.
                if (datagram.socketAddress == remote) locked { onDatagram(buffer.copyOf(datagram.length)) }
            } catch (e: SocketTimeoutException) {
                // time for the timers
            } catch (e: IOException) {
                // Closing the socket from terminate also lands here, and terminate then returns at
                // once because closed is set.
                terminate("receive: ${e.message}")
            }
            // Runs after every datagram and every timeout; with the default 30000 ms, silence
            // longer than that ends the connection, and otherwise due retransmissions and queued
            // frames go out.
            locked {
                if (!closed && System.currentTimeMillis() - lastReceived > idleTimeout) {
                    terminate("idle for $idleTimeout ms")
                } else if (!closed) {
                    updateLossTimers()
                    flush()
                }
            }
        }
    }

    private fun onDatagram(data: ByteArray) {
        // Any datagram from the remote address counts against idleness, even one whose packets
        // fail to open.
        lastReceived = System.currentTimeMillis()
        try {
            var start = 0
            // A datagram may hold several coalesced packets; each returns where the next one
            // begins.
            while (start < data.size) start = onPacket(data, start)
        } catch (e: ErrorAlert) {
            // A TLS failure reaches the peer as CRYPTO_ERROR with the alert's code, and a
            // malformed packet as PROTOCOL_VIOLATION.
            closeWith(TransportError(TransportError.ErrorCode.CRYPTO_ERROR, e.alertDescription().value.toInt()), "TLS: ${e.message}")
        } catch (e: TlsProtocolException) {
            closeWith(TransportError(TransportError.ErrorCode.CRYPTO_ERROR, INTERNAL_ERROR_ALERT), "TLS: ${e.message}")
        } catch (e: IOException) {
            closeWith(TransportError(TransportError.ErrorCode.PROTOCOL_VIOLATION), "protocol: ${e.message}")
        } catch (e: RuntimeException) {
            // Other runtime errors, such as reading past a truncated packet, drop the rest of the
            // datagram but keep the connection.
            DebugLog.log("connection $connId: rest of a datagram dropped: $e")
        }
    }

    /** Handles the packet at start; returns where the next packet of the datagram starts. */
    private fun onPacket(data: ByteArray, start: Int): Int {
        val first = data[start].toInt() and 0xff
        // Short header: a flag byte and then a 4-byte destination id. It runs to the datagram's
        // end, because no packet may follow a short-header packet.
        if (first and 0x80 == 0) {
            onShortHeader(ByteBuffer.wrap(data, start + 1, 4).int)
            open(EncryptionLevel.App, data, start, start + 5, data.size)
            return data.size
        }
        val buffer = ByteBuffer.wrap(data, start, data.size - start)
        buffer.get()
        val packetVersion = buffer.getInt()
        // Skips the destination id, which is this client's own, and keeps the source id.
        skip(buffer, buffer.get().toInt() and 0xff)
        val scid = ByteArray(buffer.get().toInt() and 0xff).also { buffer.get(it) }
        // Version 0 marks Version Negotiation; packets of any other foreign version are dropped.
        if (packetVersion != version) {
            // Version Negotiation as the first answer: the server speaks other versions only
            if (packetVersion == 0 && peerIds.isEmpty() && !retried) terminate("the server does not speak QUIC version $version")
            return data.size
        }
        // Long-header type bits: 0 Initial, 1 0-RTT, 2 Handshake, 3 Retry.
        val type = (first shr 4) and 3
        if (type == 3) {
            // The Retry token lies between the source id and the 16-byte integrity tag at the
            // datagram's end.
            onRetry(data.copyOfRange(start, data.size), scid, data.copyOfRange(buffer.position(), data.size - 16))
            return data.size
        }
        // Only Initial packets carry a token field, which is skipped here.
        if (type == 0) skip(buffer, FrameCodec.readVarInt(buffer))
        // The length covers packet number and payload, so end is where a coalesced next packet
        // begins.
        val length = FrameCodec.readVarInt(buffer)
        val numberOffset = buffer.position()
        val end = numberOffset + length
        // 0-RTT packets never come from a server
        if (type == 1 || end > data.size) return data.size
        val level = if (type == 0) EncryptionLevel.Initial else EncryptionLevel.Handshake
        // A packet that fails to open changes nothing, and parsing moves on to end.
        if (open(level, data, start, numberOffset, end) && level == EncryptionLevel.Initial && peerIds.isEmpty()) {
            // the server's first Initial sets the connection id to send to
            dcid = scid
            // peerIds is no longer empty, which closes the window for Retry and Version
            // Negotiation.
            peerIds[0] = scid
        }
        return end
    }

    private fun skip(buffer: ByteBuffer, count: Int) {
        buffer.position(buffer.position() + count)
    }

    /**
     * Packets that fail to open return false and are never recorded for acknowledgement.
     */
    private fun open(level: EncryptionLevel, data: ByteArray, start: Int, numberOffset: Int, end: Int): Boolean {
        val (number, payload) = getPacketProtector(level).open(data, start, numberOffset, end) ?: return false
        val frames = ReceivedFrame.parse(ByteBuffer.wrap(payload))
        val now = System.currentTimeMillis()
        // The packet is recorded for acknowledgement before its frames act, noting whether any of
        // them requires an ACK.
        getLossDetector(level).onPacketReceived(number, frames.any { it.isAckEliciting }, now)
        for (frame in frames) onFrame(level, frame, now)
        return true
    }

    private fun onFrame(level: EncryptionLevel, frame: ReceivedFrame, now: Long) {
        when (frame) {
            is ReceivedFrame.AckFrame -> onAckFrameReceived(frame, level, now)
            is ReceivedFrame.CryptoFrame -> onCrypto(level, frame)
            is ReceivedFrame.StreamFrame -> remoteStream(frame.streamId)?.let { stream ->
                val delivered = stream.onData(frame.offset, frame.data, frame.fin)
                // Credit follows what the stream delivered; then the stream is dropped if both
                // directions are finished.
                grantCredit(stream, delivered)
                closeIfDone(stream)
            }
            is ReceivedFrame.ResetStreamFrame -> streams[frame.streamId]?.let { stream ->
                stream.abort("stream ${stream.streamId} reset with code ${frame.code}")
                // Answers with this side's own RESET_STREAM when the stream yields one, so the
                // stream can close both ways.
                stream.resetFrame(frame.code)?.let { trackSentFrame(EncryptionLevel.App, it) }
                closeIfDone(stream)
            }
            is ReceivedFrame.MaxDataFrame -> sendLimit = maxOf(sendLimit, frame.maxData)
            is ReceivedFrame.MaxStreamDataFrame -> streams[frame.streamId]?.let { it.sendLimit = maxOf(it.sendLimit, frame.maxData) }
            is ReceivedFrame.MaxStreamsFrame -> {
                val kind = if (frame.bidirectional) 0 else 1
                peerMaxStreams[kind] = maxOf(peerMaxStreams[kind], frame.maxStreams)
                // Wakes openStream waiters, which recheck the limit in their loop.
                streamsAllowed.signalAll()
            }
            is ReceivedFrame.NewConnectionIdFrame -> onNewConnectionId(frame)
            is ReceivedFrame.RetireConnectionIdFrame ->
                if (connectionIds.entries().removeIf { it.sequence == frame.sequence && it.state() != ConnectionIdState.IN_USE }) {
                    issueConnectionId()
                }
            is ReceivedFrame.PathChallengeFrame -> trackSentFrame(level, FrameFactory.createPathResponseFrame(frame.data))
            is ReceivedFrame.ConnectionCloseFrame -> terminate("closed by the peer: ${frame.code} ${frame.reason}")
            is ReceivedFrame.HandshakeDoneFrame -> if (!isLevelDiscarded(EncryptionLevel.Handshake)) {
                // the handshake is confirmed
                discard(EncryptionLevel.Handshake)
                // Gives the server one more id to move to.
                issueConnectionId()
            }
            else -> {}
        }
    }

    /** A Retry (checked by its integrity tag) restarts the Initial flight with its id and token. */
    private fun onRetry(packet: ByteArray, scid: ByteArray, retryToken: ByteArray) {
        // Only one Retry, only before any server Initial opened, and only with a valid tag for the
        // first destination id.
        if (retried || peerIds.isNotEmpty() || !PacketProtector.retryValid(packet, originalDcid)) return
        retried = true
        dcid = scid
        token = retryToken
        // Sent-packet tracking is dropped so packets sealed under the old keys are not
        // retransmitted; the ClientHello is queued again from offset 0 under keys from the new id.
        clearTracking()
        getPacketProtector(EncryptionLevel.Initial).installInitial(dcid)
        cryptoSendOffset[EncryptionLevel.Initial.ordinal] = 0
        sendCrypto(EncryptionLevel.Initial, clientHello)
    }

    /** A short header names one of the ids this client issued; the peer moving to a new one is noted. */
    private fun onShortHeader(cid: Int) {
        // Ids the pool never issued are ignored; markUsed's result decides whether a replacement
        // id is issued.
        if (cid != connectionIds.currentId() && connectionIds.entries().any { it.cid() == cid }) {
            if (connectionIds.markUsed(cid)) issueConnectionId()
        }
    }

    private fun issueConnectionId() {
        val entry = connectionIds.nextConnectionId()
        // Sent with retire-prior-to 0, so the server is never asked to drop ids.
        trackSentFrame(EncryptionLevel.App, FrameFactory.createNewConnectionIdFrame(entry.sequence, 0, entry.cid()))
    }

    /** Keeps the peer's ids; those it retires are given up, and the current one moves on if among them. */
    private fun onNewConnectionId(frame: ReceivedFrame.NewConnectionIdFrame) {
        peerIds[frame.sequence] = frame.cid
        // With ids 0, 1 and 2 held, a frame with sequence 3 and retire-prior-to 2 removes 0 and 1,
        // each answered with RETIRE_CONNECTION_ID.
        for (sequence in peerIds.headMap(frame.retirePriorTo).keys.toList()) {
            peerIds.remove(sequence)
            trackSentFrame(EncryptionLevel.App, FrameFactory.createRetireConnectionIdFrame(sequence))
        }
        // If the id in use was retired, the lowest remaining sequence becomes current; in that
        // example dcid moves to sequence 2.
        if (dcidSequence < frame.retirePriorTo) {
            dcidSequence = peerIds.firstKey()
            dcid = peerIds.getValue(dcidSequence)
        }
    }

    /** The stream for a STREAM frame; a new one when the peer opens it (and any lower it skipped). */
    private fun remoteStream(id: Int): ConnectionStream? {
        streams[id]?.let { return it }
        // only bidirectional streams of the server: no unidirectional ones are granted
        if (id and 3 != 1) return null
        val index = (id shr 2).toLong()
        // Ids below the opened count belonged to streams already removed, so late frames for them
        // are dropped; ids at or above the limit exceed what this client allowed.
        if (index < remoteStreamsOpened || index >= remoteStreamLimit) return null
        var stream: ConnectionStream? = null
        // With none opened, a first frame for id 9 (index 2) creates streams 1, 5 and 9, and the
        // frame goes to stream 9.
        while (remoteStreamsOpened <= index) {
            val streamId = (4 * remoteStreamsOpened + 1).toInt()
            remoteStreamsOpened++
            stream = ConnectionStream(this, streamId, peerParameters.number(TransportParameter.INITIAL_MAX_STREAM_DATA_BIDI_LOCAL),
                    streamHandler)
            streams[streamId] = stream
        }
        return stream
    }

    /** Raises the peer's connection and stream limits once half of what they allow has arrived. */
    private fun grantCredit(stream: ConnectionStream, delivered: Int) {
        received += delivered
        // With a 4 MiB window and a 4 MiB limit, once 2 MiB plus one byte has arrived the room
        // left falls below 2 MiB, so the new limit becomes received plus 4 MiB.
        if (receiveLimit - received < CONNECTION_WINDOW / 2) {
            receiveLimit = received + CONNECTION_WINDOW
            trackSentFrame(EncryptionLevel.App, FrameFactory.createMaxDataFrame(receiveLimit))
        }
        // Stream credit follows what has been read, not what arrived; a finished receive side gets
        // none.
        if (!stream.receiveDone && stream.receiveLimit - stream.readOffset < STREAM_WINDOW / 2) {
            stream.receiveLimit = stream.readOffset + STREAM_WINDOW
            trackSentFrame(EncryptionLevel.App, FrameFactory.createMaxStreamDataFrame(stream.streamId, stream.receiveLimit))
        }
    }

    /** A stream done both ways is forgotten; the peer may open one more for each of its own. */
    private fun closeIfDone(stream: ConnectionStream) {
        // remove returns null when the stream was already gone, so each stream grants MAX_STREAMS
        // only once.
        if (!stream.receiveDone || !stream.sendDone || streams.remove(stream.streamId) == null) return
        // Odd ids are server-opened; only their closing frees room for another server stream.
        if (stream.streamId and 1 == 1) {
            remoteStreamLimit++
            trackSentFrame(EncryptionLevel.App, FrameFactory.createMaxStreamsFrame(remoteStreamLimit, true))
        }
    }

    /** Moves written stream data into STREAM frames as far as the peer's limits allow. */
    private fun pushStreams() {
        for (stream in streams.values) {
            while (true) {
                val offset = stream.sendOffset
                // nextFrame gets the connection credit still left and returns null when it has no
                // frame to give; the advance of sendOffset is what counts against that credit.
                val frame = stream.nextFrame(sendLimit - sent) ?: break
                sent += stream.sendOffset - offset
                trackSentFrame(EncryptionLevel.App, frame)
            }
            // Any blocked frame the stream yields is queued as well.
            stream.blockedFrame()?.let { trackSentFrame(EncryptionLevel.App, it) }
            closeIfDone(stream)
        }
        // DATA_BLOCKED goes out only while data still waits, and once per limit; a later MAX_DATA
        // raises sendLimit, so a new block can be reported.
        if (sent >= sendLimit && blockedAt != sendLimit && streams.values.any { it.hasOutput }) {
            blockedAt = sendLimit
            trackSentFrame(EncryptionLevel.App, FrameFactory.createDataBlockedFrame(sendLimit))
        }
    }

    /** Sends what the levels have queued, in datagrams of up to 1200 bytes. */
    private fun flush() {
        if (closed) return
        // Stream data becomes frames once; the loop then sends datagrams until no level has
        // anything it may send.
        pushStreams()
        while (!closed) {
            val packets = assemble()
            if (packets.isEmpty()) return
            send(packets)
        }
    }

    /** One datagram's packets: each level with keys adds its ACK and the queued frames that fit. */
    private fun assemble(): List<Packet> {
        val packets = ArrayList<Packet>()
        // The room is shared by all levels, so several levels' packets coalesce into one datagram.
        var room = MAX_DATAGRAM
        for (level in EncryptionLevel.all()) {
            val protector = getPacketProtector(level)
            val history = getSentPacketHistory(level)
            val ackTracker = getAckTracker(level)
            // Queued frames go out only while availableWindow is positive; a packet carrying only
            // an ACK may still be sent.
            val sendFrames = history.hasPending() && availableWindow > 0
            if (!protector.hasKeys || (!sendFrames && !ackTracker.shouldSendAck(level))) continue
            val overhead = protector.overhead(dcid, scid, token)
            // Stops once, after this level's overhead, fewer than MIN_PAYLOAD bytes would remain;
            // the later levels wait for the next datagram.
            if (room - overhead < MIN_PAYLOAD) break
            val number = protector.nextNumber()
            val frames = ArrayList<Frame>()
            var space = room - overhead
            // The ACK frame is built only if its size fits the space left.
            ackTracker.buildFrame(number) { size: Any? -> (size as Int) <= space }?.let {
                frames.add(it)
                space -= it.size
            }
            if (sendFrames) frames.addAll(history.poll(space))
            if (frames.isEmpty()) continue
            // the peer acknowledges no packet of ACKs alone; now and then one asks for it, so that
            // the AckTracker can retire the numbers it has acknowledged
            if (frames.all { it.type == FrameType.AckFrame } && ++ackOnlyPackets % ACK_ONLY_PING == 0) {
                // With ACK_ONLY_PING at 16, the 16th and every further 16th ACK-only packet also
                // carries PING.
                frames.add(FrameFactory.getPingFrame())
            }
            packets.add(Packet(level, number, frames))
            // The room shrinks by this packet's size, so the next level packs into what remains of
            // the same datagram.
            room -= overhead + frames.sumOf { it.size }
        }
        return packets
    }

    /** Seals and sends one datagram; a datagram with an Initial packet is padded to 1200 bytes. */
    private fun send(packets: List<Packet>) {
        val now = System.currentTimeMillis()
        val all = packets.toMutableList()
        // Sealing first gives the datagram's size; an Initial packet is then sealed again with
        // PADDING making up the shortfall, so a 300-byte Initial alone gets 900 bytes of padding.
        val sealed = all.map(::seal).toMutableList()
        val size = sealed.sumOf { it.size }
        if (all[0].encryptionLevel == EncryptionLevel.Initial && size < MAX_DATAGRAM) {
            all[0] = Packet(EncryptionLevel.Initial, all[0].number, all[0].frames + FrameFactory.createPaddingFrame(MAX_DATAGRAM - size))
            sealed[0] = seal(all[0])
        }
        val datagram = sealed.reduce { a, b -> a + b }
        try {
            socket.send(DatagramPacket(datagram, datagram.size, remote))
        } catch (e: IOException) {
            // A failed send ends the connection, and the packets are then never recorded as sent.
            terminate("send: ${e.message}")
            return
        }
        // Each packet is recorded with its own sealed size, after the send, for loss detection.
        all.forEachIndexed { i, packet -> onPacketSent(packet, now, sealed[i].size) }
        // the client's first Handshake packet ends the Initial level
        if (all.any { it.encryptionLevel == EncryptionLevel.Handshake } && !isLevelDiscarded(EncryptionLevel.Initial)) {
            discard(EncryptionLevel.Initial)
        }
    }

    private fun seal(packet: Packet): ByteArray =
        getPacketProtector(packet.encryptionLevel).seal(packet, dcid, scid, token, version)

    private fun discard(level: EncryptionLevel) {
        discardLevel(level)
        getPacketProtector(level).reset()
    }

    /** CONNECTION_CLOSE at the highest level with keys, sent at once. */
    private fun sendClose(error: TransportError) {
        if (closed) return
        // Before any keys exist, nothing is sent.
        val level = EncryptionLevel.all().lastOrNull { getPacketProtector(it).hasKeys } ?: return
        val frame = FrameFactory.createConnectionCloseFrame(error)
        // Bypasses the queues and the send window, going out as one packet right away.
        send(listOf(Packet(level, getPacketProtector(level).nextNumber(), listOf(frame))))
    }

    /**
     * The peer learns the error code, while the local reason becomes failure.
     */
    private fun closeWith(error: TransportError, reason: String) {
        sendClose(error)
        terminate(reason)
    }

    /** Ends the connection: streams are told, state is dropped and the socket closed. */
    private fun terminate(reason: String) {
        locked {
            // Only the first call acts; later reasons are dropped.
            if (closed) return@locked
            if (failure == null) failure = reason
            closed = true
            streams.values.forEach { it.abort("connection closed: $reason") }
            reset()
            // Wakes openStream waiters, which then see closed and throw.
            streamsAllowed.signalAll()
        }
        // Done outside the lock: it releases connect even when no handshake finished, and closing
        // the socket ends the receiver's blocked receive.
        handshakeDone.countDown()
        socket.close()
    }

    companion object {
        // what this client grants the peer: bytes on the connection and per stream, streams
        internal const val CONNECTION_WINDOW = 4L shl 20
        /**
         * That is 4 MiB for the connection and 1 MiB per stream, announced in the client's
         * transport parameters and kept up by grantCredit.
         */
        internal const val STREAM_WINDOW = 1L shl 20
        private const val MAX_STREAMS = 100L
        /**
         * In milliseconds.
         */
        private const val IDLE_TIMEOUT = 30_000L
        /**
         * Seconds openStream waits for the peer to allow another stream.
         */
        private const val OPEN_TIMEOUT = 5L
        /**
         * Socket timeout in milliseconds, and thus the timer tick of the receiver loop.
         */
        private const val TICK = 20
        /**
         * Every datagram is packed up to this size, and one carrying an Initial packet is padded
         * to it.
         */
        private const val MAX_DATAGRAM = 1200
        private const val MAX_RECEIVE = 1500
        /**
         * Fewer payload bytes than this are not worth a further packet in the same datagram.
         */
        private const val MIN_PAYLOAD = 32
        private const val CRYPTO_CHUNK = 1000
        /**
         * Sent as the alert code when the engine fails without an alert of its own.
         */
        private const val INTERNAL_ERROR_ALERT = 80
        private const val ACK_ONLY_PING = 16

        /**
         * A connection to the peer at address; initialRtt (ms) is the RTT assumed until the
         * first sample, which sets how soon the handshake's first packets are sent again.
         */
        fun create(
            socket: DatagramSocket, initialRtt: Int, host: String, peerId: PeerIdentity,
            address: InetSocketAddress, version: Int, cipherSuites: List<CipherSuite>,
            trustManager: X509TrustManager, certificate: X509Certificate, privateKey: PrivateKey,
            streamHandler: (Stream) -> StreamHandler, eventBus: EventBus,
        ): ClientConnection = ClientConnection(socket, initialRtt, host, peerId, address, version, cipherSuites,
                trustManager, certificate, privateKey, streamHandler, eventBus, ConnectionIdPool())
    }
}
