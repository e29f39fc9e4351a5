package app.compose;

/**
 * Holds a provided value in a state, so that setting the state changes what is read.
 */
public final class DynamicValueHolder implements ValueHolder {
    private final MutableValue state;

    public DynamicValueHolder(MutableValue state) {
        this.state = state;
    }

    public MutableValue getState() {
        return state;
    }

    @Override
    public Object read(SnapshotStateMap map) {
        return state.getValue();
    }
}
