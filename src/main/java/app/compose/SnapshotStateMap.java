/*
 * Map of LocalKey entries that also serves as a LocalValueMap by passing lookup to
 * CompositionLocalHelper.getLocalValue. setEntry returns a map, and bulk edits go through a
 * Builder whose build yields a map again.
 */
package app.compose;

import java.util.Map;

public interface SnapshotStateMap extends kotlin.jvm.internal.markers.KMappedMarker, Map, LocalValueMap, PersistentValueMap {
    @Override
    default Object lookup(LocalKey key) {
        return CompositionLocalHelper.getLocalValue(this, key);
    }

    Builder toBuilder();

    SnapshotStateMap setEntry(LocalKey key, ValueHolder record);

    public static interface Builder extends kotlin.jvm.internal.markers.KMutableMap, Map {
        SnapshotStateMap build();
    }
}
