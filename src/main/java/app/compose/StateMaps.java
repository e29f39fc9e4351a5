package app.compose;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * SnapshotStateMaps backed by a copied HashMap: a change gives a new map, the old one stays.
 */
public final class StateMaps {
    private static final SnapshotStateMap EMPTY = new Persistent(Collections.emptyMap());

    private StateMaps() {
    }

    public static SnapshotStateMap empty() {
        return EMPTY;
    }

    private static final class Persistent extends AbstractMap implements SnapshotStateMap {
        private final Map entries;

        Persistent(Map entries) {
            this.entries = Collections.unmodifiableMap(entries);
        }

        @Override
        public Set entrySet() {
            return entries.entrySet();
        }

        @Override
        public Object get(Object key) {
            return entries.get(key);
        }

        @Override
        public Builder toBuilder() {
            return new Editor(entries);
        }

        @Override
        public SnapshotStateMap setEntry(LocalKey key, ValueHolder record) {
            Map copy = new HashMap(entries);
            copy.put(key, record);
            return new Persistent(copy);
        }
    }

    private static final class Editor extends HashMap implements SnapshotStateMap.Builder {
        Editor(Map entries) {
            super(entries);
        }

        @Override
        public SnapshotStateMap build() {
            return new Persistent(new HashMap(this));
        }
    }
}
