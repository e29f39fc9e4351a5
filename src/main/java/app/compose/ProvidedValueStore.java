package app.compose;

public final class ProvidedValueStore extends ProvidedValueProvider {
    private final PacketProtector store;

    public ProvidedValueStore(kotlin.jvm.functions.Function1 factory) {
        // The default provider always reports a runtime error; values come from store as the
        // default holder.
        super((kotlin.jvm.functions.Function0) (() -> {
            ComposeErrors.runtimeError("Unexpected call to default provider");
            throw new kotlin.KotlinNothingValueException();
        }));
        this.store = new PacketProtector(factory);
    }

    @Override
    public ProvidedValueInfo createInfo(Object value) {
        ProvidedValueInfo result;
        // Always explicit, with no policy, state or block; valueIsNull records whether the value
        // was null.
        result = new ProvidedValueInfo(this, value, value == null, null, null, null, true);
        return result;
    }

    @Override
    public PacketProtector getDefaultHolder() {
        return store;
    }
}
