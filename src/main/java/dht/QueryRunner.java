package dht;

import androidx.annotation.NonNull;

import app.lite.LiteNode;
import app.peer.WireUtils;

import java.net.ConnectException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;

/**
 * Each round queries up to five of the nearest unstarted peers on the executor. Every successful
 * query starts another round, so the lookup runs until no unstarted candidates remain or the
 * executor is shut down.
 */
public final class QueryRunner {
    public static final QueryRunner INSTANCE = new QueryRunner();

    private QueryRunner() {
    }

    // One round at a time, so that two rounds do not select the same peers.
    private synchronized void runQueryRound(
            @NonNull ExecutorService service,  @NonNull LiteNode host,
            @NonNull PeerBucket dhtPeers,
            @NonNull DhtLookup.QueryStep queryStep) {
        // After shutdown, execute would reject new tasks, so the round stops here instead.
        if (service.isShutdown()) {
            return;
        }
        // Select up to five candidates that are not being queried yet

        List<DhtPeer> candidates = dhtPeers.selectCandidates();
        for (DhtPeer candidate : candidates) {
            candidate.markQuerying();
            service.execute(() -> runQuery(queryStep, dhtPeers, candidate, service, host));
        }
    }

    private static void runQuery(
            @NonNull DhtLookup.QueryStep queryStep,
            @NonNull PeerBucket dhtPeers,
            @NonNull DhtPeer candidate, @NonNull ExecutorService service,
            @NonNull LiteNode host) {
        // Every outcome marks the candidate queried, which lets a full bucket evict it later in
        // tryAdd.
        try {
            queryStep.execute(dhtPeers, candidate);
            candidate.markQueried();
            // After a successful query, start another query round
            // to recurse the query for the next closer peers
            INSTANCE.runQueryRound(service, host, dhtPeers, queryStep);
        } catch (TimeoutException | ConnectException exception) {
            // A timeout or failed connection also removes the peer from the host's peer store.
            // Other failures leave the store alone.
            candidate.markQueried();
            DhtLookup.INSTANCE.evictPeer(host, candidate);
        } catch (InterruptedException interruptedException) {
            candidate.markQueried();
        } catch (Throwable throwable) {
            WireUtils.checkThrowable(throwable);
            candidate.markQueried();
        }
    }

    public void run(@NonNull ExecutorService service, @NonNull LiteNode host,
                    @NonNull PeerBucket dhtPeers,
                    @NonNull DhtLookup.QueryStep queryStep) {
        // Start the initial query round
        runQueryRound(service, host, dhtPeers, queryStep);
    }
}
