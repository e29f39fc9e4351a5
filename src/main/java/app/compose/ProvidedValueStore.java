/*
 * Provider whose info is always explicit with no policy and no state. New holders are therefore
 * DynamicValueHolders over a state with the default policy. Its default comes from a
 * ComputedValueHolder over the given factory, not from the constructor's default factory.
 */
package app.compose;

public final class ProvidedValueStore extends ProvidedValueProvider {
    private final ComputedValueHolder defaultHolder;

    public ProvidedValueStore(kotlin.jvm.functions.Function1 factory) {
        // The default provider always reports a runtime error; values come from defaultHolder.
        super(() -> {
            ComposeErrors.runtimeError("Unexpected call to default provider");
            throw new kotlin.KotlinNothingValueException();
        });
        this.defaultHolder = new ComputedValueHolder(factory);
    }

    @Override
    public ProvidedValueInfo createInfo(Object value) {
        // valueIsNull follows value == null, so a provided null resolves to null instead of a
        // runtime error.
        return new ProvidedValueInfo(this, value, value == null, null, null, null, true);
    }

    @Override
    public ComputedValueHolder getDefaultHolder() {
        return defaultHolder;
    }
}
