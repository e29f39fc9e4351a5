package app.compose;

/**
 * Computes a provided value on each read by passing the locals in scope to the factory.
 */
public final class ComputedValueHolder implements ValueHolder {
    private final kotlin.jvm.functions.Function1 factory;

    public ComputedValueHolder(kotlin.jvm.functions.Function1 factory) {
        this.factory = factory;
    }

    public kotlin.jvm.functions.Function1 getFactory() {
        return factory;
    }

    @Override
    public Object read(SnapshotStateMap map) {
        return factory.invoke(map);
    }
}
