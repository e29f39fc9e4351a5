package app.compose;

/**
 * The handle an effect's factory returns; dispose releases what the effect set up.
 */
public interface DisposableEffectResult {
    void dispose();
}
