package app.compose;

/**
 * A composition of content; Composer declares the operations on it.
 */
public interface Composition {
}
