package app.peer2

import app.peer.PeerAddr
import app.peer.peerIdFromCert
import java.net.InetAddress
import java.security.cert.X509Certificate
import javax.net.ssl.SSLSocket

@Throws(Exception::class)
fun dial(pnsConnector: PnsConnector, peeraddr: PeerAddr): PeerConnection {
    val address: InetAddress = try {
        InetAddress.getByAddress(peeraddr.address)
    } catch (t: Throwable) {
        throw Exception("invalid address " + peeraddr.peerId)
    }

    val sc = TlsServerFactory.createSslContext(pnsConnector.credentials)
    val socketFactory = sc.socketFactory
    val s = socketFactory.createSocket(address, peeraddr.port) as SSLSocket

    val connection = PeerConnection(peeraddr.peerId, pnsConnector, s)

    try {
        val x509 = s.session.peerCertificates[0] as X509Certificate

        val peerId = peerIdFromCert(x509)
        if (peerId != peeraddr.peerId) {
            throw IllegalArgumentException("Not connected to the expected peer")
        }
        pnsConnector.addConnection(connection)
        return connection
    } catch (t: Throwable) {
        connection.close()
        throw Exception("Invalid peer certificate")
    }
}
