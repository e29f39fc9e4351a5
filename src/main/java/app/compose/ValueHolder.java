package app.compose;

/**
 * Holds the value of a LocalKey; read gives it, given the locals in scope.
 */
public interface ValueHolder<T> {
    T read(SnapshotStateMap state);
}
