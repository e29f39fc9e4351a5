/*
 * Accepts TLS connections from peers on a background thread, tracks live peer sessions, and sends
 * UDP datagrams toward peers from the listener's port number. Each accepted socket's peer identity
 * comes from its first certificate; gated identities are dropped, and the others get a PeerSession
 * built with this listener. Outgoing punches and incoming accepts share connectingAddresses: an
 * accept from a tracked address removes it, which stops that address's probe loop.
 */
package app.peer2

import app.peer.AddressFilter
import app.peer.NetEvent
import app.peer.PeerAddr
import app.peer.peerIdFromCert
import app.peer.PeerIdentity
import app.peer.WireUtils
import app.store.BlockStore
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.cert.X509Certificate
import java.util.HashSet
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

class ConnectionListener(
    private val blockStore: BlockStore,
    private val events: (NetEvent) -> Unit,
    private val isGated: (PeerIdentity) -> Boolean,
    private val serverSocket: ServerSocket,
) {

    /**
     * Addresses with a probe loop in progress; membership both blocks a second loop to the same
     * address and is the stop signal that sendProbes polls.
     */
    private val connectingAddresses: MutableSet<InetSocketAddress> = ConcurrentHashMap.newKeySet()

    /**
     * Sessions registered through addConnection; disconnected ones are pruned lazily by
     * activeConnections.
     */
    private val connections: MutableSet<PeerSession> = ConcurrentHashMap.newKeySet()

    /**
     * Started during construction, so accepting begins as soon as the listener exists; as a daemon
     * thread it does not keep the JVM alive.
     */
    private val thread: Thread = thread(start = true, isDaemon = true) {
        while (!serverSocket.isClosed) {
            val socket: SSLSocket
            try {
                socket = serverSocket.accept() as SSLSocket
            } catch (t: Throwable) {
                // Once close() has shut the socket, the exception from accept is the expected
                // shutdown path and is not reported; either way the loop ends.
                if (!serverSocket.isClosed) {
                    WireUtils.checkThrowable(t)
                }
                return@thread
            }
            try {
                // Reading the session runs the handshake if it has not happened yet; a failed
                // handshake or a missing client certificate throws here and the outer catch closes
                // the socket.
                val peerId = peerIdFromCert(
                    socket.session.peerCertificates[0] as X509Certificate,
                )
                if (isGated(peerId)) {
                    socket.close()
                    continue
                }
                PeerSession(this, blockStore, socket, peerId)
                try {
                    // Untracking the remote address ends any probe loop running toward it, because
                    // sendProbes exits once the address is no longer tracked.
                    connectingAddresses.remove(socket.remoteSocketAddress)
                } catch (t: Throwable) {
                    WireUtils.checkThrowable(t)
                }
            } catch (t: Throwable) {
                WireUtils.checkThrowable(t)
                try {
                    socket.close()
                } catch (throwable: Throwable) {
                }
            }
        }
    }

    /**
     * Sends [DATAGRAM_SIZE]-byte random datagrams to [address] every 10-199 ms until [deadline]
     * (wall-clock millis) or until [address] is no longer tracked. Interrupting the calling
     * thread stops the loop. Returns the number of datagrams sent.
     */
    private fun sendProbes(
        socket: DatagramSocket,
        address: InetSocketAddress,
        deadline: Long,
    ): Int {
        var sent = 0
        while (true) {
            if (System.currentTimeMillis() > deadline) return sent
            // bail if connected in the meantime
            if (!connectingAddresses.contains(address)) return sent
            // Any exception, including an interrupt that arrives during sleep, ends the loop and
            // returns the count so far.
            try {
                val payload = ByteArray(DATAGRAM_SIZE)
                Random().nextBytes(payload)
                socket.send(DatagramPacket(payload, payload.size, address.address, address.port))
                sent++
                Thread.sleep((Random().nextInt(190) + 10).toLong())
                if (Thread.currentThread().isInterrupted) return sent
            } catch (t: Throwable) {
                WireUtils.checkThrowable(t)
                return sent
            }
        }
    }

    val activeConnections get() = activeConnections()

    /**
     * Builds a snapshot of connected sessions and drops disconnected ones from the backing set in
     * the same pass; the concurrent key set permits removal during iteration.
     */
    fun activeConnections(): Set<PeerSession> {
        val result = HashSet<PeerSession>()
        for (conn in connections) {
            if (conn.isConnected) {
                result.add(conn)
            } else {
                connections.remove(conn)
            }
        }
        return result
    }

    /**
     * Sends datagrams to [address]:[port] from the same local port as the listening
     * socket, until [deadline].
     */
    fun punchAddress(address: InetAddress, port: Int, deadline: Long): Int {
        val socketAddress = InetSocketAddress(address, port)
        // Returns 0 when a loop to this address is already running or the socket cannot be opened;
        // otherwise returns the count from sendProbes.
        return try {
            DatagramSocket(serverSocket.localPort).use { socket -> // same local port as listener
                if (connectingAddresses.add(socketAddress)) {
                    try {
                        sendProbes(socket, socketAddress, deadline)
                    } finally {
                        // Untracks the address whenever this call added it, even if sendProbes
                        // throws, so later punches to it are not refused.
                        connectingAddresses.remove(socketAddress)
                    }
                } else {
                    0
                }
            }
        } catch (t: Throwable) {
            WireUtils.checkThrowable(t)
            0
        }
    }

    fun punchPeer(peerAddr: PeerAddr, deadline: Long) {
        try {
            // A byte array that is neither 4 nor 16 bytes long makes getByAddress throw, and the
            // catch absorbs it.
            val address = InetAddress.getByAddress(peerAddr.address)
            if (address in AddressFilter.excludedAddresses()) return
            punchAddress(address, peerAddr.port, deadline)
        } catch (t: Throwable) {
            WireUtils.checkThrowable(t)
        }
    }

    fun addConnection(connection: PeerSession) {
        connections.add(connection)
        try {
            events(NetEvent.INCOMING_CONNECT_EVENT)
        } catch (t: Throwable) {
            WireUtils.checkThrowable(t)
        }
    }

    fun removeConnection(connection: PeerSession) {
        connections.remove(connection)
        try {
            events(NetEvent.INCOMING_CONNECT_EVENT)
        } catch (t: Throwable) {
            WireUtils.checkThrowable(t)
        }
    }

    /**
     * Closing the server socket makes the blocked accept throw, and the thread treats that as
     * shutdown.
     */
    fun close() {
        for (conn in activeConnections()) {
            conn.close()
        }
        connections.clear()
        try {
            serverSocket.close()
        } catch (t: Throwable) {
            WireUtils.checkThrowable(t)
        }
        thread.interrupt()
    }

    companion object {
        private const val DATAGRAM_SIZE = 64
    }
}
