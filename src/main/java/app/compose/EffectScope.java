package app.compose;

/**
 * The one receiver handed to effect factories.
 */
final class EffectScope {
    private static final EffectScope INSTANCE = new EffectScope();

    private EffectScope() {
    }

    public static EffectScope getInstance() {
        return INSTANCE;
    }
}
