/*
 * Turns a tracked value into constraint results: matches checks the tracker's current value once,
 * while updates emits a new state each time the tracker reports a value, for as long as the flow
 * is collected.
 */
package app.constraint

import androidx.work.Constraints
import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Constraint controller tracking values.
 */
public abstract class ConstraintController<T>(
    private val tracker: Tracker<T>
) : WorkConstraint {

    /**
     * Returns the limit value for the [ConstraintState.Constrained].
     */
    protected abstract val limit: Int

    /**
     * Returns `true` if [value] satisfies the constraint.
     */
    protected abstract fun isSatisfied(value: T): Boolean

    override fun matches(workSpec: WorkSpec): Boolean = appliesTo(workSpec) && isSatisfied(tracker.value)

    override fun updates(constraints: Constraints): Flow<ConstraintState> = callbackFlow {
        val listener = object : ConstraintListener<T> {
            override fun onValueUpdated(value: T) {
                // A satisfied value maps to Unconstrained; otherwise the state carries the
                // subclass's limit.
                val state = if (isSatisfied(value)) ConstraintState.Unconstrained else ConstraintState.Constrained(limit)
                channel.trySend(state)
            }
        }
        tracker.addListener(listener)
        // Suspends until collection stops, then detaches the listener so the tracker no longer
        // calls into a closed channel.
        awaitClose { tracker.removeListener(listener) }
    }
}
