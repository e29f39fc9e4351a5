package app.constraint

sealed class ConstraintState {
    data class Constrained(val limit: Int) : ConstraintState()

    object Unconstrained : ConstraintState()
}
