package app.compose;

/**
 * Joins MutableValue with r2.K_2 and adds no members of its own.
 */
public interface MutableValueHolder extends MutableValue, r2.K_2 {
}
