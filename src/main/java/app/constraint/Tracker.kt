package app.constraint

import java.util.concurrent.CopyOnWriteArraySet

fun interface ConstraintListener<T> {
    fun onValueUpdated(value: T)
}

/**
 * Holds the current value of a system state and tells each listener when it changes; a new
 * listener hears the current value at once.
 */
class Tracker<T>(initial: T) {
    private val listeners = CopyOnWriteArraySet<ConstraintListener<T>>()

    var value: T = initial
        set(value) {
            field = value
            listeners.forEach { it.onValueUpdated(value) }
        }

    fun addListener(listener: ConstraintListener<T>) {
        if (listeners.add(listener)) listener.onValueUpdated(value)
    }

    fun removeListener(listener: ConstraintListener<T>) {
        listeners.remove(listener)
    }
}
