/*
 * Maps relay status numbers to named constants for protobuf-lite: forNumber turns a wire number
 * into a constant, getNumber turns it back, and the value map gives forNumber to the protobuf
 * runtime.
 */
package tech.welvirix.lite.proto;

import com.google.protobuf.Internal;

public enum CircuitRelayStatus implements Internal.EnumLite {
    UNUSED(0),
    OK(100),
    RESERVATION_REFUSED(200),
    RESOURCE_LIMIT_EXCEEDED(201),
    PERMISSION_DENIED(202),
    CONNECTION_FAILED(203),
    NO_RESERVATION(204),
    MALFORMED_MESSAGE(400),
    UNEXPECTED_MESSAGE(401),
    UNRECOGNIZED(-1);

    /**
     * Delegates to forNumber, so the protobuf runtime resolves numbers the same way callers do.
     */
    private static final Internal.EnumLiteMap<CircuitRelayStatus> internalValueMap = new Internal.EnumLiteMap<CircuitRelayStatus>() {
        @Override
        public CircuitRelayStatus findValueByNumber(int i) {
            return CircuitRelayStatus.forNumber(i);
        }
    };

    private final int value;

    CircuitRelayStatus(int i) {
        this.value = i;
    }

    /**
     * Numbers that match no constant, including -1, yield null rather than UNRECOGNIZED; for
     * example, 205 falls through to the default branch.
     */
    public static CircuitRelayStatus forNumber(int i) {
        if (i == 0) {
            return UNUSED;
        }
        if (i == 100) {
            return OK;
        }
        if (i == 400) {
            return MALFORMED_MESSAGE;
        }
        if (i == 401) {
            return UNEXPECTED_MESSAGE;
        }
        switch (i) {
            case 200:
                return RESERVATION_REFUSED;
            case 201:
                return RESOURCE_LIMIT_EXCEEDED;
            case 202:
                return PERMISSION_DENIED;
            case 203:
                return CONNECTION_FAILED;
            case 204:
                return NO_RESERVATION;
            default:
                return null;
        }
    }

    @Override
    public final int getNumber() {
        // UNRECOGNIZED holds -1 only as a marker, so asking for its number throws instead of
        // returning it.
        if (this != UNRECOGNIZED) {
            return this.value;
        }
        throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
    }
}
