package app.compose

/**
 * Runs callbacks on behalf of its callers, who suspend until the result is ready.
 */
interface GuardedContext {
    suspend fun <T> runGuarded(callback: Callback<T>): T
}

fun interface Callback<T> {
    fun invoke(): T
}
