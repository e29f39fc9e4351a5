/*
 * Gives a connection's recovery state its id and requires each subclass to supply resetState.
 */
package quic

/**
 * Base of a connection's loss recovery: the connection's id and the hook that clears the
 * connection's own state when LossRecovery.reset() drops everything.
 */
abstract class RecoveryBase(val connId: Int) {
    protected abstract fun resetState()
}
