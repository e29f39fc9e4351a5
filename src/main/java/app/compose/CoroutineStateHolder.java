/*
 * Adapts a MutableValue into a MutableValueHolder, which is also a coroutine scope. It forwards
 * getValue and setValue to the wrapped state and reports the context given at construction as the
 * scope's coroutine context.
 */
package app.compose;

final class CoroutineStateHolder implements MutableValueHolder, MutableValue {
    private final MutableValue state;

    private final kotlin.coroutines.CoroutineContext coroutineContext;

    public CoroutineStateHolder(MutableValue state, kotlin.coroutines.CoroutineContext coroutineContext) {
        this.coroutineContext = coroutineContext;
        this.state = state;
    }

    public kotlin.coroutines.CoroutineContext getCoroutineContext() {
        return this.coroutineContext;
    }

    public void setValue(Object value) {
        this.state.setValue(value);
    }

    public Object getValue() {
        return this.state.getValue();
    }
}
