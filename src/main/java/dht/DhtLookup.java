/*
 * Runs a DHT FIND_NODE lookup toward a key. lookup builds one request, seeds a PeerBucket with
 * bootstrap peers and stored peers ordered by distance, and hands QueryRunner a step that queries
 * a single candidate. Each query connects, exchanges the request, and offers the returned closer
 * peers to the shared bucket, which later query rounds then pick from. Connections to replaceable
 * peers are passed to dhtAcceptor on the executor. A replaceable peer that contributed new peers
 * is saved to the host's peer store, and evictPeer removes failed peers from it.
 */
package dht;

import androidx.annotation.NonNull;

import app.lite.LiteNode;
import app.peer.Key;
import app.peer.PeerAddr;
import app.peer.PeerAddresses;
import app.peer.WireUtils;

import com.google.protobuf.ByteString;

import kotlin.jvm.functions.Function1;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;

import quic.Connection;
import quic.ConnectionFactory;
import quic.StreamRequester;

import tech.welvirix.lite.proto.Dht$Message;

final public class DhtLookup {
    public static final DhtLookup INSTANCE = new DhtLookup();

    private DhtLookup() {
    }

    /**
     * Work done for one candidate. QueryRunner marks the candidate and evicts it when the step
     * throws a TimeoutException or ConnectException.
     */
    public interface QueryStep {
        void execute(@NonNull PeerBucket dhtPeers, @NonNull DhtPeer candidate)
                throws IOException, InterruptedException, TimeoutException;
    }

    /**
     * Bootstrap peers are created non-replaceable, so only peers from the store or from responses
     * are ever written back.
     */
    private void storeIfReplaceable(@NonNull LiteNode host, @NonNull DhtPeer dhtPeer) throws IOException {
        if (dhtPeer.isReplaceable()) {
            host.getPeerStore().add(dhtPeer.getPeerAddress());
        }
    }


    /**
     * Bootstrap peers come first and are marked non-replaceable. Up to 30 sampled stored peers
     * follow as replaceable, each with its distance to key.
     */
    private @NonNull List<DhtPeer> initialPeers(@NonNull LiteNode host, @NonNull Key key) {
        List<DhtPeer> initialPeers = new ArrayList<>();

        for (PeerAddr address : host.getBootstrap()) {
            initialPeers.add(DhtPeerFactoryKt.newPeer(address, false, key));
        }
        for (PeerAddr address : host.getPeerStore().sample(30)) {
            initialPeers.add(DhtPeerFactoryKt.newPeer(address, true, key));
        }
        return initialPeers;
    }

    private @NonNull Dht$Message buildFindNode(@NonNull Key key) {
        // The request carries key.getTarget() as its key and cluster level 0. It is built once per
        // lookup and shared by every query.
        return Dht$Message.newBuilder()
                .setType(Dht$Message.MessageType.FIND_NODE)
                .setKey(ByteString.copyFrom(key.getTarget()))
                .setClusterLevelRaw(0)
                .build();
    }

    private @NonNull List<DhtPeer> parseCloserPeers(
            @NonNull Dht$Message response,
            @NonNull PeerBucket dhtPeers,
            @NonNull Key key) {

        List<DhtPeer> handledPeers = new ArrayList<>();
        for (Dht$Message.Peer proto : response.getCloserPeersList()) {
            // Entries without addresses, or whose addresses PeerAddresses.fromByteStrings cannot
            // turn into a PeerAddr, are skipped.
            if (proto.getAddrsCount() > 0) {
                byte[] id = proto.getId().toByteArray();

                List<ByteString> addrs = proto.getAddrsList();
                PeerAddr addr = PeerAddresses.fromByteStrings(id, addrs);
                if (addr != null) {
                    DhtPeer dhtPeer = DhtPeerFactoryKt.newPeer(addr, true, key);
                    // The result holds only peers the bucket accepted, so a reply listing only
                    // peers farther than a full bucket's farthest one returns an empty list.
                    if (dhtPeers.tryAdd(dhtPeer)) {
                        handledPeers.add(dhtPeer);
                    }
                }
            }
        }
        return handledPeers;
    }

    private static void queryPeer(@NonNull ExecutorService service,
                                  @NonNull LiteNode host,
                                  @NonNull Dht$Message request,
                                  @NonNull Function1 dhtAcceptor,
                                  @NonNull Key key,
                                  @NonNull PeerBucket dhtPeers,
                                  @NonNull DhtPeer dhtPeer) throws IOException, InterruptedException, TimeoutException {

        // A failed connection or exchange propagates out of the step, so parseCloserPeers and
        // storeIfReplaceable are skipped for that peer.
        Dht$Message response = INSTANCE.sendFindNode(service, host, dhtPeer, request, dhtAcceptor);
        List<DhtPeer> handledPeers = INSTANCE.parseCloserPeers(response, dhtPeers, key);

        if (!handledPeers.isEmpty()) {
            // Let's add it if it's replaceable and helpful
            INSTANCE.storeIfReplaceable(host, dhtPeer);
        }
    }

    private @NonNull PeerBucket seedBucket(@NonNull LiteNode host, @NonNull Key key) {
        // The bucket orders by distance, so a stored peer at the same distance as a bootstrap peer
        // is not added and the earlier bootstrap copy stays. Past 30 entries forceAdd drops the
        // farthest.
        PeerBucket dhtPeers = new PeerBucket(30);
        for (DhtPeer dhtPeer : initialPeers(host, key)) {
            dhtPeers.forceAdd(dhtPeer);
        }
        return dhtPeers;
    }

    private @NonNull Dht$Message sendFindNode(
            @NonNull ExecutorService service,
            @NonNull LiteNode host,
            @NonNull DhtPeer dhtPeer,
            @NonNull Dht$Message request,
            @NonNull Function1 dhtAcceptor)
            throws InterruptedException, SocketException, TimeoutException {

        // The connection is opened for every queried peer, whether or not it is replaceable.
        Connection dhtConnection = ConnectionFactory.INSTANCE.connect(host, dhtPeer.getPeerAddress());
        Dht$Message response = exchangeMessage(dhtConnection, request);
        // Only connections to replaceable peers are handed to dhtAcceptor, and only while the
        // executor still accepts work. The acceptor runs after the response has been read.
        if (dhtPeer.isReplaceable()) {
            if (!service.isShutdown()) {
                service.execute(() -> {
                    try {
                        dhtAcceptor.invoke(dhtConnection);
                    } catch (Throwable throwable) {
                        // Any throwable from the acceptor goes to WireUtils.checkThrowable instead
                        // of escaping into the executor.
                        WireUtils.checkThrowable(throwable);
                    }
                });
            }
        }
        return response;
    }

    private void runLookup(@NonNull ExecutorService service, @NonNull LiteNode host, @NonNull Key key,
                           @NonNull QueryStep queryStep) {
        PeerBucket dhtPeers = seedBucket(host, key);
        // QueryRunner.run submits the first round and returns, so the rest of the lookup continues
        // on the executor.
        QueryRunner.INSTANCE.run(service, host, dhtPeers, queryStep);
    }

    public void lookup(@NonNull ExecutorService service, @NonNull LiteNode host, @NonNull Key key,
                       @NonNull Function1 dhtAcceptor) {

        Dht$Message request = buildFindNode(key);

        // Returns once up to five initial queries have been submitted; it does not wait for the
        // lookup to finish.
        runLookup(service, host, key,
                (dhtPeers, dhtPeer) -> queryPeer(service, host, request,
                        dhtAcceptor, key, dhtPeers, dhtPeer));
    }

    public void evictPeer(@NonNull LiteNode host, @NonNull DhtPeer dhtPeer) {
        host.getPeerStore().remove(dhtPeer.getPeerAddress());
    }

    public final @NonNull Dht$Message exchangeMessage(
            @NonNull Connection connection, @NonNull Dht$Message request)
            throws InterruptedException, ConnectException, TimeoutException {
        // The request is framed together with the multistream and Kademlia protocol identifiers
        // from PeerAddresses.
        ByteBuffer[] msg = WireUtils.encodeWithProtocols(request, PeerAddresses.getMultistreamProtocol(),
                PeerAddresses.getKadProtocol());

        // Waits for a stream on the connection and sends the framed request over it.
        ByteBuffer response = StreamRequester.COMPANION.awaitStream(connection).request(5L, msg);
        try {
            return Dht$Message.parseFrom(PeerAddresses.decodeFrames(response));
        } catch (Throwable throwable) {
            throw new ConnectException(throwable.getMessage());
        }

    }

}
