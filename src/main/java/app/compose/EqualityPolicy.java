package app.compose;

/**
 * Decides whether a new value is the same as the old one, so that writing it changes nothing.
 */
public interface EqualityPolicy {
    boolean equivalent(Object a, Object b);
}
