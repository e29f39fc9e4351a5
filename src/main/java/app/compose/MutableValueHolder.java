package app.compose;

/**
 * Joins MutableValue with kotlinx.coroutines.CoroutineScope and adds no members of its own.
 */
public interface MutableValueHolder extends MutableValue, kotlinx.coroutines.CoroutineScope {
}
