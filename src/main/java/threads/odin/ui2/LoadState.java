package threads.odin.ui2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Declaration order sets ordinal(); reordering also changes the entries order.
 */
public enum LoadState {
    Initializing,
    Loading,
    Finished;

    // Kotlin's entries list for this enum
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
