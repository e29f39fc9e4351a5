package app.compose;

final class LazyScopeHandle implements ScopeObserver {
    private final f2.l_2 factory;
    private EncryptionLevel handle;

    public LazyScopeHandle(f2.l_2 factory) {
        this.factory = factory;
    }

    /**
     * The handle is made from the factory on enter. Leave disposes it and clears the field, so
     * leaving without entering does nothing.
     */
    @Override
    public void onEnter() {
        this.handle = (EncryptionLevel) this.factory.k(EffectScope.getInstance());
    }

    @Override
    public void onAbandon() {
    }

    @Override
    public void onLeave() {
        EncryptionLevel current = this.handle;
        if (current != null) {
            current.dispose();
        }

        this.handle = null;
    }
}
