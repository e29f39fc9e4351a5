/*
 * Keeps this side's connection ids in the entry list of its IdRegistry base. The constructor seeds
 * sequence 0 as IN_USE, and nextConnectionId appends NEW entries with the next sequence and a
 * random 4-byte id. markUsed moves the state from the current id's entries to those of the newly
 * used id.
 */
package quic;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class ConnectionIdPool extends IdRegistry {

    public final ConnectionIdEntry nextConnectionId() {
        // Sequences climb by one from the last one, so after the seed entry the first call yields
        // 1.
        int nextSequence = this.lastSequence() + 1;
        ConnectionIdEntry connectionIdEntry = new ConnectionIdEntry(nextSequence, FrameCodec.INSTANCE.randomId(4), ConnectionIdState.NEW);
        this.entries().add(connectionIdEntry);
        return connectionIdEntry;
    }

    /**
     * Marks the current id as used and usedCid as in use; returns whether usedCid was still new.
     */
    public final boolean markUsed(Number usedCid) {
        // Reusing the current id changes no state and reports false.
        if (Intrinsics.areEqual(this.currentId(), usedCid)) {

            return false;
        } else {
            List<ConnectionIdEntry> current = new ArrayList<>();
            for (ConnectionIdEntry entry : this.entries()) {
                if (Intrinsics.areEqual(entry.cid(), this.currentId())) {
                    current.add(entry);
                }
            }
            for (ConnectionIdEntry it : current) {
                it.setState(ConnectionIdState.USED);
            }

            List<ConnectionIdEntry> matching = new ArrayList<>();
            for (ConnectionIdEntry entry : this.entries()) {
                if (Intrinsics.areEqual(entry.cid(), usedCid)) {
                    matching.add(entry);
                }
            }
            // Checked before the state change below, which turns every match into IN_USE and would
            // make this always false. If no entry carries usedCid, the current id's entries are
            // still marked USED and false comes back.
            boolean wasNew = false;
            for (ConnectionIdEntry it : matching) {
                if (it.state() == ConnectionIdState.NEW) {
                    wasNew = true;
                    break;
                }
            }

            List<ConnectionIdEntry> toActivate = new ArrayList<>();
            for (ConnectionIdEntry entry : this.entries()) {
                if (Intrinsics.areEqual(entry.cid(), usedCid)) {
                    toActivate.add(entry);
                }
            }
            for (ConnectionIdEntry it : toActivate) {
                it.setState(ConnectionIdState.IN_USE);
            }
            return wasNew;
        }
    }

    public ConnectionIdPool() {
        super(new ConnectionIdEntry(0, FrameCodec.INSTANCE.randomId(4), ConnectionIdState.IN_USE));
    }
}
