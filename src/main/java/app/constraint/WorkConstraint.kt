package app.constraint

import androidx.work.Constraints
import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.flow.Flow

/**
 * One kind of constraint on work: whether a work's spec has it, whether that work has it and it
 * is met now, and the states it passes through.
 */
interface WorkConstraint {
    fun appliesTo(workSpec: WorkSpec): Boolean

    fun matches(workSpec: WorkSpec): Boolean

    fun updates(constraints: Constraints): Flow<ConstraintState>
}
