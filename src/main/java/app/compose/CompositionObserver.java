package app.compose;

/**
 * Registered with a Composer to observe its compositions.
 */
public interface CompositionObserver {
}
