package app.compose;

/**
 * Leaving and abandoning both pass a new LeftScopeException to r2.L_2.c for the scope. Entering
 * does nothing.
 */
public final class ScopeLifecycle implements ScopeObserver {
    private final r2.K_2 scope;

    public ScopeLifecycle(r2.K_2 scope) {
        this.scope = scope;
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onAbandon() {
        r2.L_2.c(scope, new LeftScopeException());
    }

    @Override
    public void onLeave() {
        r2.L_2.c(scope, new LeftScopeException());
    }

    public final r2.K_2 getScope() {
        return scope;
    }
}
