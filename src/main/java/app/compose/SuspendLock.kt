package app.compose

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

/**
 * While acquired, lock suspends its callers; release lets them all go on. lock does not take the
 * lock itself.
 */
class SuspendLock {
    private val held = MutableStateFlow(false)

    fun acquire() {
        held.value = true
    }

    fun release() {
        held.value = false
    }

    suspend fun lock() {
        held.first { !it }
    }
}
