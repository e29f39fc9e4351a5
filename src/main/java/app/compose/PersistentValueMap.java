package app.compose;

/**
 * A map that is never changed in place: a change gives a new map.
 */
public interface PersistentValueMap {
}
