package app.compose;

public final class StateFactory {
    private StateFactory() {
    }

    public static EqualityPolicy defaultPolicy() {
        return StructuralEqualityPolicy.INSTANCE;
    }

    public static MutableValue create(Object value, EqualityPolicy policy) {
        return new PolicyValue(value, policy);
    }

    /**
     * A write that the policy finds equivalent to the current value is dropped.
     */
    private static final class PolicyValue implements MutableValue {
        private final EqualityPolicy policy;
        private Object value;

        PolicyValue(Object value, EqualityPolicy policy) {
            this.value = value;
            this.policy = policy;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public void setValue(Object value) {
            if (!policy.equivalent(this.value, value)) {
                this.value = value;
            }
        }
    }
}
