/*
 * Immutable pair of an estimated size and a frame supplier function, with toString, hashCode and
 * equals built over both fields.
 */
package quic;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SendRequest {
    private final int estimatedSize;
    private final Function1 frameSupplier;

    public final int getEstimatedSize() {
        return this.estimatedSize;
    }

    public final Function1 getFrameSupplier() {
        return this.frameSupplier;
    }

    public SendRequest(int estimatedSize, Function1 frameSupplier) {
        this.estimatedSize = estimatedSize;
        this.frameSupplier = frameSupplier;
    }

    public String toString() {
        return "SendRequest(estimatedSize=" + this.estimatedSize + ", frameSupplier=" + this.frameSupplier + ")";
    }

    public int hashCode() {
        // Whether two requests match rests on the supplier's own equals and hashCode as well as
        // the size.
        return Integer.hashCode(this.estimatedSize) * 31 + this.frameSupplier.hashCode();
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SendRequest) {
                SendRequest that = (SendRequest) other;
                if (this.estimatedSize == that.estimatedSize && Intrinsics.areEqual(this.frameSupplier, that.frameSupplier)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
