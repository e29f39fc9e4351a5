/*
 * Lists QUIC transport parameter identifiers, each holding the numeric code that getValue returns.
 */
package quic;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TransportParameter {
    ORIGINAL_DESTINATION_CID(0),
    MAX_IDLE_TIMEOUT(1),
    STATELESS_RESET_TOKEN(2),
    MAX_UDP_PAYLOAD_SIZE(3),
    INITIAL_MAX_DATA(4),
    INITIAL_MAX_STREAM_DATA_BIDI_LOCAL(5),
    INITIAL_MAX_STREAM_DATA_BIDI_REMOTE(6),
    INITIAL_MAX_STREAM_DATA_UNI(7),
    INITIAL_MAX_STREAMS_BIDI(8),
    INITIAL_MAX_STREAMS_UNI(9),
    ACK_DELAY_EXPONENT(10),
    MAX_ACK_DELAY(11),
    DISABLE_ACTIVE_MIGRATION(12),
    PREFERRED_ADDRESS(13),
    ACTIVE_CONNECTION_ID_LIMIT(14),
    INITIAL_SOURCE_CID(15),
    RETRY_SOURCE_CID(16),
    VERSION_INFORMATION(17),
    /**
     * Codes are not contiguous (this one is 32 after 17), so look up by code, never by ordinal.
     */
    MAX_DATAGRAM_FRAME_SIZE(32);

    /**
     * Codes 0 through 17 run in declaration order, so ORIGINAL_DESTINATION_CID is 0 and
     * VERSION_INFORMATION is 17.
     */
    private final int value;

    private static final EnumEntries<TransportParameter> entries = EnumEntriesKt.enumEntries(values());

    /**
     * Each constant stores its code once at construction, and the value never changes afterwards.
     */
    TransportParameter(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
