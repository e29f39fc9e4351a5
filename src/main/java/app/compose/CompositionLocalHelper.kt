/*
 * Reads and provides composition-local values held in a SnapshotStateMap keyed by LocalKey.
 * getLocalValue falls back to the key's default holder when the map lacks the key, then reads
 * through whichever holder it chose.
 */
@file:JvmName("CompositionLocalHelper")

package app.compose

fun containsLocal(locals: SnapshotStateMap, key: LocalKey<*>): Boolean = locals.containsKey(key)

internal fun getLocalValue(locals: SnapshotStateMap, key: LocalKey<*>): Any? {
    val holder = (locals[key] ?: key.defaultHolder) as ValueHolder<*>

    return holder.read(locals)
}

// A value is only provided when it may override or the parent scope does not hold it yet
fun provideLocals(
    values: Array<ProvidedValueInfo<*>>,
    parentScope: SnapshotStateMap,
    toCommit: SnapshotStateMap = StateMaps.empty()
): SnapshotStateMap {
    val map = StateMaps.empty().toBuilder()

    values.forEach { provided ->
        val key = provided.owner as ProvidedValueProvider<Any?>
        if (provided.isActive || !containsLocal(parentScope, key)) {
            map[key] = key.updateHolder(provided as ProvidedValueInfo<Any?>, toCommit[key] as ValueHolder<Any?>?)
        }
    }
    // The result starts empty, so only keys that passed the check above appear in it; entries in
    // parentScope are not copied in.
    return map.build()
}
