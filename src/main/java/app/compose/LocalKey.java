package app.compose;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * A key for a value provided to a scope. Where no value is provided, the default holder gives the
 * factory's value, made on first read.
 */
public abstract class LocalKey<T> {
    private final ValueHolder<T> defaultHolder;

    public LocalKey(kotlin.jvm.functions.Function0 defaultFactory, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        Lazy<T> value = LazyKt.lazy(defaultFactory);
        this.defaultHolder = state -> value.getValue();
    }

    public ValueHolder<T> getDefaultHolder() {
        return defaultHolder;
    }

    public abstract ValueHolder<T> updateHolder(ProvidedValueInfo<T> info, ValueHolder<T> current);
}
