/*
 * Builds a DhtPeer with fresh query state. Its distance is PeerAddresses.distance between the
 * lookup key and the key of the address's peer id.
 */
package dht;

import androidx.annotation.NonNull;

import app.peer.Key;
import app.peer.PeerAddr;
import app.peer.PeerAddresses;

import java.math.BigInteger;

public abstract class DhtPeerFactoryKt {
    public static final @NonNull DhtPeer newPeer(@NonNull PeerAddr peerAddress, boolean replaceable, @NonNull Key key) {
        BigInteger distance = PeerAddresses.distance(key, peerAddress.getPeerId().toKey());
        return new DhtPeer(peerAddress, replaceable, distance, new DhtPeer.PeerState());
    }
}
