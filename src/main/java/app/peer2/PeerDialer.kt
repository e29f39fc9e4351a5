/*
 * Opens a TLS socket to a peer address and checks who answered. The identity derived from the
 * first certificate the server presents must equal the expected peer id. Only then is the
 * connection registered with the PnsConnector.
 */
package app.peer2

import app.peer.PeerAddr
import app.peer.peerIdFromCert
import java.net.InetAddress
import java.security.cert.X509Certificate
import javax.net.ssl.SSLSocket

@Throws(Exception::class)
fun dial(pnsConnector: PnsConnector, peerAddr: PeerAddr): PeerConnection {
    val address: InetAddress = try {
        InetAddress.getByAddress(peerAddr.address)
    } catch (t: Throwable) {
        // Raw address bytes that InetAddress rejects are reported as an Exception naming the peer
        // id.
        throw Exception("invalid address " + peerAddr.peerId)
    }

    val sslContext = TlsServerFactory.createSslContext(pnsConnector.credentials)
    val socketFactory = sslContext.socketFactory
    val socket = socketFactory.createSocket(address, peerAddr.port) as SSLSocket

    val connection = PeerConnection(peerAddr.peerId, pnsConnector, socket)

    try {
        val certificate = socket.session.peerCertificates[0] as X509Certificate

        val peerId = peerIdFromCert(certificate)
        if (peerId != peerAddr.peerId) {
            throw IllegalArgumentException("Not connected to the expected peer")
        }
        pnsConnector.addConnection(connection)
        return connection
    } catch (t: Throwable) {
        // A peer-id mismatch is caught here too, so every failure in this block closes the socket
        // and throws the same message.
        connection.close()
        throw Exception("Invalid peer certificate")
    }
}
