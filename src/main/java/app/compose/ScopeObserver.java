package app.compose;

/**
 * Told when the object it belongs to enters a composition, leaves it, or is abandoned before
 * entering.
 */
public interface ScopeObserver {
    void onEnter();

    void onLeave();

    void onAbandon();
}
