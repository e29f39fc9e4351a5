/*
 * Builds the TLS server socket that ConnectionListener accepts from, using the node's credentials,
 * and provides helpers that encode integers as varints into ByteBuffers. createServer gets its
 * socket factory from createSslContext and hands the resulting socket, along with the callbacks,
 * directly to a new listener.
 */
package app.peer2

import app.peer.NetEvent
import app.peer.PeerIdentity
import app.peer.TlsCredentials
import app.peer.TrustAllManager
import app.peer.WireUtils
import app.store.BlockStore
import java.nio.ByteBuffer
import java.security.KeyStore
import java.security.cert.Certificate
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.TrustManager

object TlsServerFactory {
    fun createServer(
        blockStore: BlockStore,
        events: (NetEvent) -> Unit,
        isGated: (PeerIdentity) -> Boolean,
        credentials: TlsCredentials,
        port: Int,
    ): ConnectionListener {
        val serverSocketFactory = createSslContext(credentials).serverSocketFactory
        // Binds to the port immediately; a port of 0 lets the system choose one.
        val serverSocket = serverSocketFactory.createServerSocket(port) as SSLServerSocket
        serverSocket.reuseAddress = true
        // Require a client certificate; setting wantClientAuth clears needClientAuth, so it goes first
        serverSocket.wantClientAuth = true
        serverSocket.needClientAuth = true
        return ConnectionListener(blockStore, events, isGated, serverSocket)
    }

    /** @return a rewound buffer holding [value] as a varint */
    fun encodeVarint(value: Int): ByteBuffer =
        ByteBuffer.allocate(WireUtils.varintSize(value.toLong())).apply {
            WireUtils.writeVarintBuffer(this, value.toLong())
            rewind()
        }

    /** @return a rewound buffer holding [first] and [second] as varints */
    fun encodeVarintPair(first: Short, second: Int): ByteBuffer =
        ByteBuffer.allocate(
            WireUtils.varintSize(first.toLong()) + WireUtils.varintSize(second.toLong()),
        ).apply {
            WireUtils.writeVarintBuffer(this, first.toLong())
            WireUtils.writeVarintBuffer(this, second.toLong())
            rewind()
        }

    fun createSslContext(credentials: TlsCredentials): SSLContext {
        val keyStoreType = KeyStore.getDefaultType()
        val keyStore = KeyStore.getInstance(keyStoreType)
        val keyAlias = "alias"
        // The same characters protect the key entry and unlock it again in keyManagerFactory.init;
        // the two must match or init fails.
        val keyPasswordChars = "passphrase".toCharArray()

        keyStore.load(null, null) // Initialize empty keyStore
        keyStore.setKeyEntry(
            keyAlias,
            credentials.privateKey(),
            keyPasswordChars,
            arrayOf<Certificate>(credentials.certificate()),
        )

        val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagerFactory.init(keyStore, keyPasswordChars)

        val sslContext = SSLContext.getInstance("TLSv1.3")
        val trustManagers = arrayOf<TrustManager>(TrustAllManager())
        // Only TLSv1.3 is requested, and the null third argument makes init use the default source
        // of randomness.
        sslContext.init(keyManagerFactory.keyManagers, trustManagers, null)

        return sslContext
    }
}
