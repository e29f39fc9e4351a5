package app.compose;

import java.util.concurrent.CancellationException;

/**
 * Cancels a scope's coroutines when the scope leaves the composition.
 */
public final class LeftScopeException extends CancellationException {
    public LeftScopeException() {
        super("The scope left the composition");
    }
}
