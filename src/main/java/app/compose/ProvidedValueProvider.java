/*
 * Abstract LocalKey whose subclasses turn a value into ProvidedValueInfo through createInfo.
 * updateHolder maps that info onto a ValueHolder, reusing the current holder when it still fits
 * the info and otherwise building a new one in resolveRecord. provideDetached yields the same info
 * already deactivated.
 */
package app.compose;

import kotlin.jvm.internal.Intrinsics;

public abstract class ProvidedValueProvider<T> extends LocalKey<T> {
    public ProvidedValueProvider(kotlin.jvm.functions.Function0 defaultFactory) {
        super(defaultFactory, null);
    }

    public abstract ProvidedValueInfo createInfo(Object value);

    public final ProvidedValueInfo provideInfo(Object value) {
        return this.createInfo(value);
    }

    public final ProvidedValueInfo provideDetached(Object value) {
        return this.createInfo(value).deactivate();
    }

    @Override
    public ValueHolder updateHolder(ProvidedValueInfo providedValueInfo, ValueHolder current) {
        ValueHolder result = null;
        // A DynamicValueHolder is reused only for explicit info, and its state is updated in place
        // so readers of that state see the new value.
        if (current instanceof DynamicValueHolder) {
            // Non-explicit info over a DynamicValueHolder falls through and gets a new holder.
            if (providedValueInfo.isExplicit()) {
                DynamicValueHolder holder = (DynamicValueHolder) current;
                result = holder;
                // set value
                holder.getState().setValue(providedValueInfo.resolveValue());
            }

        } else if (current instanceof StaticValueHolder) {
            // A StaticValueHolder is reused only for non-explicit info whose resolved value equals
            // the cached one. For example, cached 3 with new 3 keeps the holder, while new 4 goes
            // to resolveRecord and gets a new StaticValueHolder(4).
            if (providedValueInfo.shouldStore()) {
                Object newValue = providedValueInfo.resolveValue();
                StaticValueHolder cached = (StaticValueHolder) current;
                result = Intrinsics.areEqual(newValue, cached.getValue()) ? cached : null;
            }

        } else if (current instanceof ComputedValueHolder) {
            kotlin.jvm.functions.Function1 block = providedValueInfo.getBlock();
            ComputedValueHolder holder = (ComputedValueHolder) current;
            // Reuse needs the very same block instance; an equal but distinct function object
            // yields a new ComputedValueHolder.
            result = block == holder.getFactory() ? holder : null;
        }

        // A null current holder, an unknown holder type or a rejected reuse all fall through to a
        // freshly built holder.
        return result != null ? result : this.resolveRecord(providedValueInfo);
    }

    /**
     * Checked in order: explicit info wraps its state, or a new state built from the value and
     * policy (the default policy when none); then a block gives a computed holder; then a bare state
     * gives a DynamicValueHolder; otherwise the value is held statically.
     */
    private final ValueHolder resolveRecord(ProvidedValueInfo providedValueInfo) {
        ValueHolder holder;
        if (providedValueInfo.isExplicit()) {
            MutableValue state = providedValueInfo.getState();
            if (state == null) {
                // The new state is built from the raw stored value, so a provided null becomes a
                // state holding null.
                Object value = providedValueInfo.getValue();
                EqualityPolicy policy = providedValueInfo.getPolicy();
                if (policy == null) {
                    policy = StateFactory.defaultPolicy();
                }

                state = StateFactory.create(value, policy);
            }

            holder = new DynamicValueHolder(state);
        } else if (providedValueInfo.getBlock() != null) {
            holder = new ComputedValueHolder(providedValueInfo.getBlock());
        } else if (providedValueInfo.getState() != null) {
            holder = new DynamicValueHolder(providedValueInfo.getState());
        } else {
            holder = new StaticValueHolder(providedValueInfo.resolveValue());
        }

        return holder;
    }
}
