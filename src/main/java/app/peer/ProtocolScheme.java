/*
 * Lists the URI schemes the app knows; getSchemeName lowercases a constant's name with
 * Locale.ROOT, so PNS gives pns whatever the default locale.
 */
package app.peer;

import java.util.Locale;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ProtocolScheme {
    HTTPS,
    HTTP,
    PNS,
    IPFS,
    MAGNET,
    FILE,
    ABOUT;

    private static final EnumEntries<ProtocolScheme> SCHEMES = EnumEntriesKt.enumEntries(values());

    public final String getSchemeName() {
        return this.name().toLowerCase(Locale.ROOT);
    }
}
