package app.lite

import app.core.ByteStream
import app.core.Data
import app.core.Fid
import app.identify.IdentifyHandler
import app.identify.IdentifyPushHandler
import app.peer.DefaultPeerStore
import app.peer.KeyStore
import app.peer.NetEvent
import app.peer.NoDataHandler
import app.peer.PeerAddr
import app.peer.PeerAddrList
import app.peer.PeerIdentity
import app.peer.PeerStore
import app.peer.ProtocolHandlers
import app.peer.Reply
import app.peer.UriCodec
import app.peer.WireUtils
import app.peer.emptyBytes
import app.peer.generateSelfSignedCert
import app.peer.idProtocol
import app.peer.idPushProtocol
import app.peer.localAddrs
import app.peer.loopbackAddr
import app.peer.multistreamProtocol
import app.peer.newMessage
import app.peer.relayStopProtocol
import app.peer2.ConnectionListener
import app.peer2.PnsConnector
import app.peer2.Streams
import app.peer2.TlsServerFactory
import app.relay.RelayStopHandler
import app.store.BlockReader
import app.store.BlockStore
import quic.EventBus
import java.net.ConnectException
import java.net.URI
import java.util.concurrent.TimeoutException

/**
 * When disabled is true, no server is created. Every swarm access is then guarded by a disabled
 * check.
 */
class LiteNode(
    val keys        : KeyStore = newKeyStore(),
    val bootstrap   : PeerAddrList = PeerAddrList(),
    val peerStore   : PeerStore = DefaultPeerStore(),
    val blockStore  : BlockStore = BlockStore(),
    val agent       : String = "lite/1.0.0/",
    private val isGated : (PeerIdentity) -> Boolean = { false },
    val events      : (NetEvent) -> Unit = {},
    val cacheSize   : Int = WireUtils.randomFreePort(),
    private val disabled : Boolean = false,

) : AutoCloseable {

    val handlers = ProtocolHandlers()
    // The certificate comes from keys and is shared by the resolver and the server.
    val certs = keys.generateSelfSignedCert()
    private val resolver = PnsConnector(certs)
    val eventBus = EventBus(events)

    private val swarm : ConnectionListener?

    init {
        // The multistream handler is always registered. The others are registered only when their
        // protocol is enabled.
        handlers[multistreamProtocol] = NoDataHandler()
        if (idProtocol.isEnabled) handlers[idProtocol] = IdentifyHandler(this)
        if (idPushProtocol.isEnabled) handlers[idPushProtocol] = IdentifyPushHandler()
        if (disabled) swarm = null else {
            swarm = TlsServerFactory.createServer(blockStore, events, isGated, certs, cacheSize)
            // The relay stop handler needs the running server, so it is registered only on this
            // branch.
            if (relayStopProtocol.isEnabled) handlers[relayStopProtocol] = RelayStopHandler(this, swarm!!, isGated)
        }
    }

    fun tune(cacheSize: Int, timeout: Int) {
        // Throws IllegalArgumentException when the server is disabled.
        require(!disabled) { "Server is disabled" }
        applyTuning(cacheSize, timeout)
    }

    val peers get() = peersOf()

    // This is empty when the server is disabled.
    val connectedPeers get() =
        PeerAddrList().apply { if (!disabled) swarm!!.activeConnections.forEach { add(it.peerAddress) } }

    val identity get()      = keys.identity()

    val info get() = loopbackAddr(identity, cacheSize)
    val peerCount get() = peers.size

    val connectionCount : Int get() = if (disabled) 0 else swarm!!.activeConnections.size

    val localPeers get() = identity.localAddrs(cacheSize)

    fun resolve(uri: URI) : Data {
        val length = UriCodec.length(uri)
        // When the length is known, blocks are read directly. Otherwise a peer is asked for a
        // redirect and that URI is resolved instead.
        if (length != null) {
            val stream = Streams.open(this, blockStore, resolver, uri)
            return BlockReader.read(stream, length)
        } else {
            // A reply other than 200 gives no redirect, and this throws.
            val redirect = resolveRedirect(uri) ?: throw Exception("Data could not be fetched")
            return resolve(redirect)
        }
    }

    // Failures become status replies: timeout 408, refused connection 503, interrupt 499, other
    // Exception 400, any other Throwable 500. The narrower catches must come before Exception.
    fun post(uri: URI, body: ByteArray) = try {
        val connection = resolver.connect(this, uri)
        val message = connection.sendRequest(body)
        Reply(connection.peerAddress, message.status, message.bodyBytes)
    } catch (tx: TimeoutException) {
        WireUtils.checkThrowable(tx)
        newMessage(408)
    } catch (cx: ConnectException) {
        WireUtils.checkThrowable(cx)
        newMessage(503)
    } catch (ix: InterruptedException) {
        WireUtils.checkThrowable(ix)
        newMessage(499)
    } catch (ex: Exception) {
        WireUtils.checkThrowable(ex)
        newMessage(400)
    } catch (t: Throwable) {
        WireUtils.checkThrowable(t)
        newMessage(500)
    }

    /**
     * Streaming counterpart of [resolve]; not possible for directories or raw data.
     */
    fun openStream(uri: URI) : ByteStream {
        // Resolving first reveals the data type. The stream is then opened a second time to read
        // it.
        val data = resolve(uri)
        if (data.isDirectory || data.isRaw) throw Exception("Stream on directory or raw not possible")
        val stream = Streams.open(this, blockStore, resolver, uri)
        // Once directory and raw are ruled out, the data is treated as a Fid.
        return ByteStream(BlockReader.open(stream, data as Fid))
    }

    override fun close() {
        resolver.close()
        eventBus.close()
        if (!disabled) swarm!!.close()
    }

    fun resolveRedirect(uri: URI) : URI? {
        val reply = post(uri, emptyBytes)
        return if (reply.status == 200)
            // A 200 reply is expected to carry a peer.
            resolvedUri(reply.peer!!, UriCodec.decode(reply.bytes))
        else null
    }

    fun localAddress() = info

    fun localAddrs() = localPeers

    fun store() = blockStore

    fun relayAddress(): PeerAddr = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")

    fun relayAddrs(): PeerAddrList = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")
}
