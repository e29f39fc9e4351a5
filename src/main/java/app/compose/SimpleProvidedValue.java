package app.compose;

public final class SimpleProvidedValue extends ProvidedValueProvider {
    private final EqualityPolicy policy;

    public SimpleProvidedValue(EqualityPolicy policy, kotlin.jvm.functions.Function0 receiver) {
        super(receiver);
        this.policy = policy;
    }

    @Override
    public ProvidedValueInfo createInfo(Object value) {
        ProvidedValueInfo result;
        result = new ProvidedValueInfo(this, value, value == null, this.policy, null, null, true);
        return result;
    }
}
