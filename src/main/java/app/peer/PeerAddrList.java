/*
 * Keeps an ArrayList of PeerAddr whose Object-typed lookup and removal methods first check the
 * argument's type and then delegate to typed counterparts, which call the ArrayList versions.
 * Anything that is not a PeerAddr, null included, yields false or -1 without a search. Matches use
 * PeerAddr.equals, so elements are found by their content rather than by identity.
 */
package app.peer;

import java.util.ArrayList;

public final class PeerAddrList extends ArrayList<PeerAddr> {
    public PeerAddrList() {
        super();
    }
    public PeerAddrList(int initialCapacity) {
        super(initialCapacity);
    }
    @Override
    public final boolean contains(Object element) {
        if (element instanceof PeerAddr) {
            return this.containsAddr((PeerAddr) element);
        } else return false;
    }

    public boolean containsAddr(PeerAddr address) {
        return super.contains(address);
    }

    @Override
    public final int indexOf(Object element) {
        if ((element instanceof PeerAddr)) {
            return indexOfAddr((PeerAddr) element);
        } else
            return -1;
    }

    public int indexOfAddr(PeerAddr element) {
        return super.indexOf(element);
    }


    @Override
    public final int lastIndexOf(Object element) {
        if ((element instanceof PeerAddr)) {
            return lastIndexOfAddr((PeerAddr) element);
        } else return -1;
    }

    public int lastIndexOfAddr(PeerAddr peerAddr) {
        return super.lastIndexOf(peerAddr);
    }

    public int rawSize() {
        return super.size();
    }

    @Override
    public final boolean remove(Object element) {
        // Removes only the first equal element; removal by index through remove(int) is not
        // overridden.
        if (element instanceof PeerAddr) {
            return this.removeAddr((PeerAddr) element);
        } else return false;
    }

    public boolean removeAddr(PeerAddr peerAddr) {
        return super.remove(peerAddr);
    }

    @Override
    public final int size() {
        return this.rawSize();
    }
}
