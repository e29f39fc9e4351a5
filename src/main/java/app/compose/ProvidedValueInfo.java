/*
 * Describes one value provided for a LocalKey, held as a plain value, a MutableValue state or a
 * block, with flags for explicit provision and a deliberately null value. An active flag starts
 * true and is cleared only by deactivate. Providers read it through resolveValue and shouldStore
 * to choose or reuse a ValueHolder.
 */
package app.compose;

public final class ProvidedValueInfo<T> {
    public static final int SLOT_COUNT;
    private final LocalKey owner;
    private final boolean valueIsNull;
    private final EqualityPolicy policy;
    private final MutableValue state;
    private final kotlin.jvm.functions.Function1 block;
    private final boolean explicit;
    private final Object value;
    private boolean active;

    static {
        SLOT_COUNT = 8;
    }

    public ProvidedValueInfo(LocalKey owner, Object value, boolean valueIsNull, EqualityPolicy policy, MutableValue state, kotlin.jvm.functions.Function1 block, boolean explicit) {
        this.owner = owner;
        this.valueIsNull = valueIsNull;
        this.policy = policy;
        this.state = state;
        this.block = block;
        this.explicit = explicit;
        this.value = value;
        this.active = true;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final LocalKey getOwner() {
        return this.owner;
    }

    public final kotlin.jvm.functions.Function1 getBlock() {
        return this.block;
    }

    public final EqualityPolicy getPolicy() {
        return this.policy;
    }

    public final MutableValue getState() {
        return this.state;
    }

    public final Object getValue() {
        return this.value;
    }

    /**
     * Clears active on this same instance and returns it, so it can be chained after createInfo.
     */
    public final ProvidedValueInfo deactivate() {
        this.active = false;
        return this;
    }

    public final boolean isExplicit() {
        return this.explicit;
    }

    /**
     * Returns null when valueIsNull is set. Otherwise it returns the state's current value when a
     * state exists, or else the stored value. A stored null without valueIsNull is reported as a
     * runtime error.
     */
    public final Object resolveValue() {
        Object value = null;
        if (!this.valueIsNull) {
            MutableValue state = this.state;
            if (state != null) {
                value = state.getValue();
            } else {
                value = this.value;
                if (value == null) {
                    ComposeErrors.runtimeError("Unexpected form of a provided value");
                    throw new kotlin.KotlinNothingValueException();
                }
            }
        }

        return value;
    }

    public final boolean shouldStore() {
        // Returns false for a null value not flagged as null, and otherwise returns !explicit. So
        // explicit info gives false, and non-explicit info with value 5 gives true.
        return !this.valueIsNull && this.getValue() == null ? false : !this.explicit;
    }
}
