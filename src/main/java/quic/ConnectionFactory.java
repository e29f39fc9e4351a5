/*
 * Opens outgoing client connections to peers. connect turns a PeerAddr's raw address bytes into an
 * InetAddress. createConnection then binds a new UDP socket, builds a ClientConnection that offers
 * one cipher suite and presents the node's certificate and private key, and calls connect on it
 * before returning. All connections share one static trust manager, and each stream is wrapped so
 * it is answered by a Responder built from the node's handlers.
 */
package quic;

import app.lite.LiteNode;

import app.peer.PeerAddr;
import app.peer.PeerIdentity;
import app.peer.Responder;
import app.peer.TlsCredentials;
import app.peer.AddressFilter;
import app.peer.WireUtils;

import tech.kwik.agent15.TlsConstants.CipherSuite;

import kotlin.collections.CollectionsKt;

import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.X509TrustManager;

public final class ConnectionFactory {
    public static final ConnectionFactory INSTANCE = new ConnectionFactory();

    private static final X509TrustManager trustManager = new PeerTrustManager();

    private ConnectionFactory() {
    }

    private Connection createConnection(
            LiteNode node,
            PeerIdentity peerIdentity,
            InetAddress address,
            int port
    ) throws InterruptedException, SocketException, TimeoutException {
        // Addresses the filter matches get the shorter initial RTT, 100 instead of 500.
        int initialRtt = AddressFilter.INSTANCE.matches(address) ? 100 : 500;
        TlsCredentials credentials = node.getCredentials();
        Responder responder = new Responder(node.getHandlers());

        // Each call binds its own socket to a port from randomFreePort, so connections do not
        // reuse a caller-supplied socket.
        DatagramSocket socket = new DatagramSocket(WireUtils.randomFreePort());

        // The lambda is called per stream and captures the one Responder made above, so all
        // streams of this connection share it.
        ClientConnection conn = ClientConnection.Companion.create(
                socket,
                initialRtt,
                address.getHostName(),
                peerIdentity,
                new InetSocketAddress(address, port),
                1,
                CollectionsKt.listOf(CipherSuite.TLS_AES_128_GCM_SHA256),
                trustManager,
                credentials.certificate(),
                credentials.privateKey(),
                stream -> wrapStream(responder, stream),
                node.getEventBus()
        );

        // connect is called before the return, so any exception it throws reaches the caller
        // instead of an unconnected object.
        conn.connect(5);
        return conn;
    }

    private static StreamHandler wrapStream(Responder responder, Stream stream) {
        return ResponderHandler.Companion.create(stream, responder);
    }

    public final Connection connect(LiteNode node, PeerAddr addr) throws InterruptedException, SocketException, TimeoutException {
        InetAddress inet;
        try {
            // getByAddress takes a 4-byte array as IPv4 and a 16-byte array as IPv6 and throws on
            // other lengths, such as 5 bytes; any such failure is rethrown as ConnectException
            // naming the peer id.
            inet = InetAddress.getByAddress(addr.getAddress());
        } catch (Throwable e) {
            throw new ConnectException("invalid address " + addr.getPeerId());
        }

        return createConnection(node, addr.getPeerId(), inet, addr.getPort());
    }
}
