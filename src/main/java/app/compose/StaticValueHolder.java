/*
 * Immutable ValueHolder whose read returns the stored value whatever map it is given. Equality and
 * hash depend on the value alone, so holders of equal values compare equal.
 */
package app.compose;

import kotlin.jvm.internal.Intrinsics;

public final class StaticValueHolder implements ValueHolder {
    private final Object value;

    public StaticValueHolder(Object value) {
        this.value = value;
    }

    @Override
    public Object read(SnapshotStateMap state) {
        return value;
    }

    public final Object getValue() {
        return value;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof StaticValueHolder)) return false;
        // Intrinsics.areEqual treats two nulls as equal and null as unequal to any non-null value.
        if (!Intrinsics.areEqual(this.value, ((StaticValueHolder) other).value)) return false;
        return true;
    }

    public int hashCode() {
        Object value = this.value;
        // A null value hashes to 0, consistent with two null holders being equal.
        return value == null ? 0 : value.hashCode();
    }

    public String toString() {
        return "StaticValueHolder(value=" + value + ")";
    }
}
