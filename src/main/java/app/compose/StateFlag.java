/*
 * Holds one enabled flag fixed at construction. The owner argument is dropped and setOwner ignores
 * its value.
 */
package app.compose;

import app.ui.Owner;

public final class StateFlag {
    private boolean enabled;

    // The owner is not retained; getOwner always returns null.
    public StateFlag(Owner owner, boolean enabled) {
        this.enabled = enabled;
    }

    public StateFlag(Owner owner, boolean enabled, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 0 of mask defaults owner to null, and bit 1 defaults enabled to false.
        this((mask & 1) != 0 ? null : owner, (mask & 2) != 0 ? false : enabled);
    }

    public final Owner getOwner() {
        return null;
    }

    public final void setOwner(Owner value) {
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
