/*
 * Delegates runGuarded to another GuardedContext only after taking its SuspendLock; lock and
 * unlock expose that lock's acquire and release to outside callers.
 */
package app.compose

// A GuardedContext that waits on its lock before delegating each call to another GuardedContext
class GuardedDelegate(private val delegate: GuardedContext) : GuardedContext {
    private val mutex = SuspendLock()

    fun lock() {
        mutex.acquire()
    }

    fun unlock() {
        mutex.release()
    }

    override suspend fun <T> runGuarded(callback: Callback<T>): T {
        mutex.lock()
        return delegate.runGuarded(callback)
    }
}
