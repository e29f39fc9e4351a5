package app.compose

fun containsLocal(locals: StateMap, key: CompositionLocal<*>): Boolean = locals.containsKey(key)

internal fun getLocalValue(locals: StateMap, key: CompositionLocal<*>): Any? {
    val valueProvider = (locals[key] ?: key.defaultValueProvider) as LocalValueProvider<*>

    return valueProvider.provide(locals)
}

// A value is only provided when it may override or the parent scope does not hold it yet
fun provideLocals(
    values: Array<ProvidedValueInfo<*>>,
    parentScope: StateMap,
    toCommit: StateMap = StateMaps.empty()
): StateMap {
    val map = StateMaps.empty().toBuilder()

    values.forEach { provided ->
        val key = provided.local as ProvidableCompositionLocal<Any?>
        if (provided.canOverride || !containsLocal(parentScope, key)) {
            map[key] = key.provideValue(provided as ProvidedValueInfo<Any?>, toCommit[key] as LocalValueProvider<Any?>?)
        }
    }
    return map.build()
}
