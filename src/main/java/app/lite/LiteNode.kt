/*
 * Runs a peer node that fetches content by URI, posts requests to peers and, unless disabled,
 * serves inbound connections through a TLS server. Construction registers the protocol handlers;
 * resolve reads blocks directly when the URI carries a block id and otherwise follows a redirect
 * obtained through post. The one connector serves resolve, openStream and post, and close shuts it
 * down along with the relay connections, the event bus and the server.
 */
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
import app.peer.newReply
import app.peer.relayStopProtocol
import app.peer2.ConnectionListener
import app.peer2.PnsConnector
import app.peer2.Streams
import app.peer2.TlsServerFactory
import app.relay.RelayStopHandler
import app.store.BlockReader
import app.store.BlockStore
import quic.Connection
import quic.EventBus
import java.net.ConnectException
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeoutException

class LiteNode(
    val keys        : KeyStore = newKeyStore(),
    val bootstrap   : PeerAddrList = PeerAddrList(),
    val peerStore   : PeerStore = DefaultPeerStore(),
    val blockStore  : BlockStore = BlockStore(),
    val agent       : String = "lite/1.0.0/",
    private val isGated : (PeerIdentity) -> Boolean = { false },
    val events      : (NetEvent) -> Unit = {},
    val port        : Int = WireUtils.randomFreePort(),
    private val disabled : Boolean = false,

) : AutoCloseable {

    val handlers = ProtocolHandlers()
    // The certificate comes from keys and is shared by the connector and the server.
    val credentials = keys.generateSelfSignedCert()
    private val connector = PnsConnector(credentials)
    val eventBus = EventBus(events)

    // Null exactly when disabled is true; the members that use it test disabled before applying
    // !!.
    private val swarm : ConnectionListener?

    init {
        // Multistream always gets a handler; identify, identify push and relay stop are added only
        // when their protocol is enabled, and relay stop only when the server exists.
        handlers[multistreamProtocol] = NoDataHandler()
        if (idProtocol.isEnabled) handlers[idProtocol] = IdentifyHandler(this)
        if (idPushProtocol.isEnabled) handlers[idPushProtocol] = IdentifyPushHandler()
        if (disabled) swarm = null else {
            swarm = TlsServerFactory.createServer(blockStore, events, isGated, credentials, port)
            if (relayStopProtocol.isEnabled) handlers[relayStopProtocol] = RelayStopHandler(this, swarm!!, isGated)
        }
    }

    // Fails with IllegalArgumentException when the node was built with disabled set.
    fun tune(cacheSize: Int, timeout: Int) {
        require(!disabled) { "Server is disabled" }
        applyTuning(cacheSize, timeout)
    }

    val peers get() = peersOf()

    // Rebuilt from the server's live connections on every read; empty when disabled.
    val connectedPeers get() =
        PeerAddrList().apply { if (!disabled) swarm!!.activeConnections.forEach { add(it.peerAddress) } }

    val identity get()      = keys.identity()

    val info get() = loopbackAddr(identity, port)
    val peerCount get() = peers.size

    val connectionCount : Int get() = if (disabled) 0 else swarm!!.activeConnections.size

    val localPeers get() = identity.localAddrs(port)

    // Recursive: each redirect URI is resolved again, so a chain of redirects is followed until a
    // URI with a block id is reached or a redirect fails.
    fun resolve(uri: URI) : Data {
        val id = UriCodec.blockId(uri)
        // When the block id is known, blocks are read directly. Otherwise a peer is asked for a
        // redirect and that URI is resolved instead.
        if (id != null) {
            val source = Streams.open(this, blockStore, connector, uri)
            return BlockReader.read(source, id)
        } else {
            // resolveRedirect gives null for any reply status other than 200, which ends here as
            // an exception.
            val redirect = resolveRedirect(uri) ?: throw Exception("Data could not be fetched")
            return resolve(redirect)
        }
    }

    // Failures become replies with a status code. The catch clauses go from most to least
    // specific: a TimeoutException gives 408, a ConnectException 503, an InterruptedException 499,
    // any other Exception 400 and any remaining Throwable 500, each passed to
    // WireUtils.checkThrowable first.
    fun post(uri: URI, body: ByteArray) = try {
        val connection = connector.connect(this, uri)
        val response = connection.sendRequest(body)
        Reply(connection.peerAddress, response.status, response.bodyBytes)
    } catch (tx: TimeoutException) {
        WireUtils.checkThrowable(tx)
        newReply(408)
    } catch (cx: ConnectException) {
        WireUtils.checkThrowable(cx)
        newReply(503)
    } catch (ix: InterruptedException) {
        WireUtils.checkThrowable(ix)
        newReply(499)
    } catch (ex: Exception) {
        WireUtils.checkThrowable(ex)
        newReply(400)
    } catch (t: Throwable) {
        WireUtils.checkThrowable(t)
        newReply(500)
    }

    /**
     * Streaming counterpart of [resolve]; not possible for directories or raw data.
     */
    fun openStream(uri: URI) : ByteStream {
        // Resolves first to learn the data kind; anything that is neither a directory nor raw is
        // treated as a Fid and opened on a second stream source.
        val data = resolve(uri)
        if (data.isDirectory || data.isRaw) throw Exception("Stream on directory or raw not possible")
        val source = Streams.open(this, blockStore, connector, uri)
        return ByteStream(BlockReader.open(source, data as Fid))
    }

    override fun close() {
        connector.close()
        reservations.values.forEach { it.close() }
        eventBus.close()
        if (!disabled) swarm!!.close()
    }

    // Posts an empty body; on status 200 the reply body is decoded into a URI and combined with
    // the answering peer by resolvedUri.
    fun resolveRedirect(uri: URI) : URI? {
        val reply = post(uri, emptyBytes)
        return if (reply.status == 200)
            resolvedUri(reply.peer!!, UriCodec.decode(reply.bytes))
        else null
    }

    fun localAddress() = info

    fun localAddrs() = localPeers

    fun store() = blockStore

    /** The relays the node holds reservations with; the relay manager keeps them. */
    val reservations: MutableMap<PeerAddr, Connection> = ConcurrentHashMap()

    /** The node's address for peers that reach it through a relay: its link() names its peer id. */
    fun relayAddress(): PeerAddr = info

    // Copies the addresses of the relays currently in reservations into a new list.
    fun relayAddrs() = PeerAddrList().apply { addAll(reservations.keys) }
}
