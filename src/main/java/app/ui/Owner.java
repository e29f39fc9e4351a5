package app.ui;

/**
 * The owner a StateFlag is created for.
 */
public interface Owner {
}
