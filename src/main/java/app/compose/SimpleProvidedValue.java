/*
 * Provider whose info is always explicit and carries this provider's equality policy. When no
 * holder is reused, resolveRecord builds a state with that policy.
 */
package app.compose;

public final class SimpleProvidedValue extends ProvidedValueProvider {
    private final EqualityPolicy policy;

    public SimpleProvidedValue(EqualityPolicy policy, kotlin.jvm.functions.Function0 defaultFactory) {
        super(defaultFactory);
        this.policy = policy;
    }

    @Override
    public ProvidedValueInfo createInfo(Object value) {
        return new ProvidedValueInfo(this, value, value == null, this.policy, null, null, true);
    }
}
