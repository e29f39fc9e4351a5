package app.compose;

/**
 * The locals of a scope: lookup gives the value of a key, or its default.
 */
public interface LocalValueMap {
    Object lookup(LocalKey key);
}
