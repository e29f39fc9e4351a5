/*
 * Candidate in a DHT lookup, holding its address, a flag for whether it may be saved to or evicted
 * from the peer store, its distance to the target key, and shared query state. Ordering uses
 * distance alone, while equality compares all four fields. Sorted sets such as PeerBucket
 * therefore treat two peers at the same distance as one entry.
 */
package dht;

import androidx.annotation.NonNull;

import app.peer.PeerAddr;

import kotlin.jvm.internal.Intrinsics;

import java.math.BigInteger;

public final class DhtPeer implements Comparable<DhtPeer> {
    private final @NonNull PeerAddr peerAddress;
    private final boolean replaceable;
    private final @NonNull BigInteger distance;
    private final @NonNull PeerState state;

    public DhtPeer(@NonNull PeerAddr peerAddress, boolean replaceable, @NonNull BigInteger distance, @NonNull PeerState state) {
        this.peerAddress = peerAddress;
        this.replaceable = replaceable;
        this.distance = distance;
        this.state = state;
    }

    public int compareDistance(@NonNull DhtPeer other) {
        // A smaller distance means a closer peer, so ascending order puts the nearest peer first.
        return distance.compareTo(other.distance);
    }

    @Override
    public int compareTo(@NonNull DhtPeer other) {
        return compareDistance(other);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DhtPeer)) {
            return false;
        }
        DhtPeer dhtPeer = (DhtPeer) other;
        if (!Intrinsics.areEqual(peerAddress, dhtPeer.peerAddress)) {
            return false;
        }
        if (replaceable != dhtPeer.replaceable) {
            return false;
        }
        if (!Intrinsics.areEqual(distance, dhtPeer.distance)) {
            return false;
        }
        // PeerState does not override equals, so states compare by identity. Peers built by
        // separate newPeer calls are therefore never equal.
        if (!Intrinsics.areEqual(state, dhtPeer.state)) {
            return false;
        }
        return true;
    }

    public final @NonNull PeerAddr getPeerAddress() {
        return peerAddress;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the factor 31, using the state's identity hash.
        return ((peerAddress.hashCode() * 31 + Boolean.hashCode(replaceable)) * 31 + distance.hashCode()) * 31
                + state.hashCode();
    }

    public final boolean isReplaceable() {
        return replaceable;
    }

    public final boolean isQueried() {
        return state.isQueried();
    }

    public final boolean isQuerying() {
        return state.isQuerying();
    }

    /**
     * The flags are only ever set to true here, so a peer stays querying after it is queried and
     * selectCandidates never picks it twice.
     */
    public final void markQuerying() {
        state.setQuerying(true);
    }

    public final void markQueried() {
        state.setQueried(true);
    }

    @Override
    public String toString() {
        return "DhtPeer(peeraddr=" + peerAddress + ", replaceable=" + replaceable + ", distance=" + distance
                + ", state=" + state + ")";
    }

    /**
     * The fields are volatile because query tasks on executor threads write them while query
     * rounds read them.
     */
    public static final class PeerState {
        private volatile boolean querying;
        private volatile boolean queried;

        public final boolean isQueried() {
            return queried;
        }

        public final boolean isQuerying() {
            return querying;
        }

        public final void setQueried(boolean queried) {
            this.queried = queried;
        }

        public final void setQuerying(boolean querying) {
            this.querying = querying;
        }
    }
}
