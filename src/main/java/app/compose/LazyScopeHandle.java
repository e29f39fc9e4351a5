/*
 * Runs the factory with the shared EffectScope instance on entering and keeps the resulting
 * DisposableEffectResult. On leaving it disposes that result if one exists and clears it, so a
 * second leave does nothing. Abandoning is ignored.
 */
package app.compose;

final class LazyScopeHandle implements ScopeObserver {
    private final kotlin.jvm.functions.Function1 factory;
    private DisposableEffectResult handle;

    public LazyScopeHandle(kotlin.jvm.functions.Function1 factory) {
        this.factory = factory;
    }

    @Override
    public void onEnter() {
        this.handle = (DisposableEffectResult) this.factory.invoke(EffectScope.getInstance());
    }

    @Override
    public void onAbandon() {
    }

    @Override
    public void onLeave() {
        DisposableEffectResult current = this.handle;
        if (current != null) {
            current.dispose();
        }

        this.handle = null;
    }
}
