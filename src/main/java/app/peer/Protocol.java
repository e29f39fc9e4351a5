/*
 * Names a protocol together with an enabled flag and serves as the key type for handler lookups.
 * Because equals and hashCode use both the name and the flag, two instances with the same name but
 * different flags are different keys, so a lookup must carry the same flag the handler was
 * registered with.
 */
package app.peer;

import kotlin.jvm.internal.Intrinsics;

public final class Protocol {
    private final String name;
    private final boolean enabled;

    public Protocol(String name, boolean enabled) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.enabled = enabled;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Returns the same string as getName; WireUtils uses it to build the select message.
     */
    public final String getProtocolName() {
        return this.name;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Protocol)) {
            return false;
        } else {
            Protocol protocol = (Protocol) other;
            if (!Intrinsics.areEqual(this.name, protocol.name)) {
                return false;
            } else {
                return this.enabled == protocol.enabled;
            }
        }
    }

    public int hashCode() {
        return this.name.hashCode() * 31 + Boolean.hashCode(this.enabled);
    }

    public String toString() {
        return "Protocol(name=" + this.name + ", enabled=" + this.enabled + ")";
    }
}
