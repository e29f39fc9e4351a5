package app.compose;

import java.util.Map;

/**
 * lookup resolves a key by passing this map to CompositionLocalHelper.getLocalValue.
 */
public interface SnapshotStateMap extends h2.a_2, Map, LocalValueMap, PersistentValueMap {
    @Override
    default Object lookup(LocalKey key) {
        return CompositionLocalHelper.getLocalValue(this, key);
    }

    Builder toBuilder();

    SnapshotStateMap setEntry(LocalKey key, ValueHolder record);

    public static interface Builder extends h2.e_2, Map {
        SnapshotStateMap build();
    }
}
