// Stand-in, compiled with the tests only: a small QUIC peer on loopback in place of the public
// peer-to-peer network (bootstrap DHT peers, relays), which runs and tests cannot reach.
package stub

import app.lite.newKeyStore
import app.peer.KeyStore
import app.peer.PeerAddr
import app.peer.WireUtils
import app.peer.encodePublicKey
import app.peer.generateSelfSignedCert
import app.peer.idProtocol
import app.peer.kadProtocol
import app.peer.relayHopProtocol
import app.peer.multistreamProtocol
import com.google.protobuf.ByteString
import tech.kwik.core.QuicConnection
import tech.kwik.core.QuicStream
import tech.kwik.core.frame.ResetStreamFrame
import tech.kwik.core.log.NullLogger
import tech.kwik.core.packet.QuicPacket
import tech.kwik.core.server.ApplicationProtocolConnection
import tech.kwik.core.server.ApplicationProtocolConnectionFactory
import tech.kwik.core.server.ServerConnectionConfig
import tech.kwik.core.server.ServerConnector
import tech.kwik.core.server.impl.ServerConnectorImpl
import tech.welvirix.lite.proto.`IdentifyOuterClass$Identify`
import java.io.IOException
import java.io.InputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Stand-in for a peer of the public peer-to-peer network, which runs and tests cannot reach: a
 * QUIC v1 server (kwik) on loopback with a libp2p identity certificate of its own key, ALPN
 * "libp2p", always asking a new client for a Retry first. On each stream a client opens it
 * answers multistream-select and then the protocol in [protocols] (/ipfs/id/1.0.0, identify;
 * /ipfs/kad/1.0.0 and the relay hop protocol through [services]), "na" for any other. It can open a stream to its latest client ([openStream]), and
 * it notes the RESET_STREAM codes clients send ([resetCodes], by stream id).
 */
class StubPeer(val keys: KeyStore = newKeyStore()) : AutoCloseable {
    private val socket = RetrySocket()
    private val clients = LinkedBlockingDeque<QuicConnection>()
    private val server: ServerConnector

    /** Where clients reach it. */
    val address = PeerAddr(keys.identity(), InetAddress.getLoopbackAddress().address, socket.localPort)

    val resetCodes = ConcurrentHashMap<Int, Long>()

    /** What answers each protocol once selected: it reads the request, if any, and writes the reply. */
    val protocols = ConcurrentHashMap<String, (QuicConnection, QuicStream) -> Unit>()

    /** Its DHT and relay service. */
    val services = StubServices(this)

    init {
        protocols[idProtocol.name] = { _, stream -> stream.outputStream.write(frame(identify().toByteArray())) }
        protocols[kadProtocol.name] = services::findNode
        protocols[relayHopProtocol.name] = services::hop
        val credentials = generateSelfSignedCert(keys)
        val password = "stub".toCharArray()
        val keyStore = java.security.KeyStore.getInstance("PKCS12")
        keyStore.load(null)
        keyStore.setKeyEntry("peer", credentials.privateKey(), password, arrayOf(credentials.certificate()))
        server = ServerConnector.builder()
            .withSocket(socket)
            .withKeyStore(keyStore, "peer", password, "secp256r1")
            .withConfiguration(ServerConnectionConfig.builder()
                .maxOpenPeerInitiatedBidirectionalStreams(100)
                .maxIdleTimeoutInSeconds(30)
                .retryRequired(true)
                .build())
            .withLogger(FrameLog())
            .build()
        server.registerApplicationProtocol("libp2p", ApplicationProtocolConnectionFactory { _, connection ->
            clients.add(connection)
            object : ApplicationProtocolConnection {
                override fun acceptPeerInitiatedStream(stream: QuicStream) {
                    thread(isDaemon = true) { answer(connection, stream) }
                }
            }
        })
        server.start()
    }

    /** Opens a stream to the latest client (waiting for one to connect) and selects the protocol on it. */
    fun openStream(protocol: String): QuicStream {
        val client = clients.pollLast(5, TimeUnit.SECONDS) ?: throw IOException("no client connected")
        clients.addLast(client)
        return openStream(protocol, client)
    }

    /** Opens a stream to [client] and selects the protocol on it. */
    fun openStream(protocol: String, client: QuicConnection): QuicStream {
        val stream = client.createStream(true)
        stream.outputStream.write(frame(protocolLine(multistreamProtocol.name)) + frame(protocolLine(protocol)))
        stream.outputStream.flush()
        return stream
    }

    override fun close() {
        server.close()
        socket.close()
    }

    /**
     * The reply carries only the public key, the two version strings and the protocol names; a
     * usual libp2p peer also sends its listen addresses and the address it sees the client at,
     * which this stub never sends.
     */
    private fun identify(): `IdentifyOuterClass$Identify` = `IdentifyOuterClass$Identify`.newBuilder()
        .setPublicKey(ByteString.copyFrom(encodePublicKey(keys.identity())))
        .setProtocolVersion("ipfs/0.1.0")
        .setAgentVersion("stub/1.0.0")
        .apply { protocols.keys.forEach { addProtocols(it) } }
        .build() as `IdentifyOuterClass$Identify`

    /** Echoes the multistream line, then the selected protocol, whose handler answers and ends the stream. */
    private fun answer(connection: QuicConnection, stream: QuicStream) {
        try {
            val output = stream.outputStream
            while (true) {
                val line = readFrame(stream.inputStream) ?: break
                val name = String(line).trimEnd('\n')
                val handler = protocols[name]
                if (name != multistreamProtocol.name && handler == null) {
                    output.write(frame("na\n".toByteArray()))
                    continue
                }
                output.write(frame(line))
                if (handler != null) {
                    handler(connection, stream)
                    output.close()
                    break
                }
            }
        } catch (e: IOException) {
            // the client went away
        }
    }

    /**
     * The server's socket. kwik 0.10.8 sends a Retry before it registers the connection id the
     * Retry gives the client; a client answering at once could find no connection there and kwik
     * would start one with another token (INVALID_TOKEN; and close() then waited out its 30 s for
     * the connection left behind). So a Retry waits until its id is known.
     */
    private inner class RetrySocket : DatagramSocket(0, InetAddress.getLoopbackAddress()) {
        override fun send(packet: DatagramPacket) {
            val data = packet.data.copyOfRange(packet.offset, packet.offset + packet.length)
            // a long header of type Retry: its source connection id follows the destination id
            if (data[0].toInt() and 0xf0 == 0xf0) {
                val start = 7 + data[5]
                val id = data.copyOfRange(start, start + data[start - 1])
                val deadline = System.currentTimeMillis() + 1000
                while (!registered(id) && System.currentTimeMillis() < deadline) Thread.sleep(1)
            }
            super.send(packet)
        }

        private fun registered(id: ByteArray): Boolean {
            val registry = ServerConnectorImpl::class.java.getDeclaredField("connectionRegistry")
                .apply { isAccessible = true }.get(server)
            val lookup = registry.javaClass.getDeclaredMethod("isExistingConnection", InetSocketAddress::class.java,
                ByteArray::class.java).apply { isAccessible = true }
            return (lookup.invoke(registry, null, id) as Optional<*>).isPresent
        }
    }

    /** Notes the codes of the RESET_STREAM frames clients send. */
    private inner class FrameLog : NullLogger() {
        override fun received(time: Instant, datagram: Int, packet: QuicPacket) {
            packet.frames.filterIsInstance<ResetStreamFrame>().forEach { resetCodes[it.streamId] = it.errorCode }
        }
    }

    companion object {
        /** [count] stand-ins that know each other. */
        fun network(count: Int) = List(count) { StubPeer() }.also { peers ->
            peers.forEach { peer -> peer.services.known.addAll(peers.map { it.address } - peer.address) }
        }

        private fun protocolLine(name: String) = "$name\n".toByteArray()

        /** A multistream frame: a varint length, then the bytes. */
        fun frame(data: ByteArray): ByteArray = WireUtils.encodeLengthPrefixed(data).array()

        /** The next frame's bytes, or null at the end of the stream. */
        fun readFrame(input: InputStream): ByteArray? {
            val length = WireUtils.readVarint(input)
            return if (length < 0) null else input.readNBytes(length)
        }
    }
}
