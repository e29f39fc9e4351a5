package app.compose;

/**
 * Leaving and abandoning both pass a new LeftScopeException to kotlinx.coroutines.CoroutineScopeKt.cancel for the scope. Entering
 * does nothing.
 */
public final class ScopeLifecycle implements ScopeObserver {
    private final kotlinx.coroutines.CoroutineScope scope;

    public ScopeLifecycle(kotlinx.coroutines.CoroutineScope scope) {
        this.scope = scope;
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onAbandon() {
        kotlinx.coroutines.CoroutineScopeKt.cancel(scope, new LeftScopeException());
    }

    @Override
    public void onLeave() {
        kotlinx.coroutines.CoroutineScopeKt.cancel(scope, new LeftScopeException());
    }

    public final kotlinx.coroutines.CoroutineScope getScope() {
        return scope;
    }
}
