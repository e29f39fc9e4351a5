/*
 * Tests an int against one fixed version value and encodes a version as four bytes through
 * FrameCodec.
 */
package quic;

public final class ReservedVersion {
    public static final ReservedVersion INSTANCE = new ReservedVersion();

    private ReservedVersion() {
    }

    public final boolean isReservedVersion(int version) {
        // matches the single version 0x709a50c4
        return version == 1889161412;
    }

    /**
     * Width 4 gives the full 32-bit value.
     */
    public final byte[] encode(int version) {
        return FrameCodec.INSTANCE.encodeInt(version, 4);
    }
}
