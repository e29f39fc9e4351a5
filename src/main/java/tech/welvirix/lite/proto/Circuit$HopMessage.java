package tech.welvirix.lite.proto;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Circuit$HopMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final int LIMIT_FIELD_NUMBER = 4;
    private static final Circuit$HopMessage DEFAULT_INSTANCE;
    public static final int PEER_FIELD_NUMBER = 2;
    private static volatile Parser PARSER;
    public static final int RESERVATION_FIELD_NUMBER = 3;
    public static final int STATUS_FIELD_NUMBER = 5;
    public static final int TYPE_FIELD_NUMBER = 1;
    private int bitField0_;
    private Circuit$Limit limit_;
    private Circuit$Peer peer_;
    private Circuit$Reservation reservation_;
    private int status_;
    private int type_;

    static {
        Circuit$HopMessage hopMessage = new Circuit$HopMessage();
        DEFAULT_INSTANCE = hopMessage;
        GeneratedMessageLite.registerDefaultInstance(Circuit$HopMessage.class, hopMessage);
    }

    public static HopMessageBuilder newBuilder() {
        return (HopMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Circuit$HopMessage parseDelimitedFrom(InputStream stream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream);
    }

    public static Circuit$HopMessage parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static HopMessageBuilder newBuilder(Circuit$HopMessage message) {
        return (HopMessageBuilder) DEFAULT_INSTANCE.createBuilder(message);
    }

    public static Circuit$HopMessage parseDelimitedFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream, extensionRegistry);
    }

    public static Circuit$HopMessage parseFrom(ByteBuffer buffer, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
    }

    public static Circuit$HopMessage parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Circuit$HopMessage parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Circuit$HopMessage parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static Circuit$HopMessage parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
    }

    public static Circuit$HopMessage parseFrom(InputStream stream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
    }

    public static Circuit$HopMessage parseFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, extensionRegistry);
    }

    public static Circuit$HopMessage parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Circuit$HopMessage parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    private Circuit$HopMessage() {}

    private void clearLimit() {
        limit_ = null;
        bitField0_ = bitField0_ & -5;
    }

    private void clearPeer() {
        peer_ = null;
        bitField0_ = bitField0_ & -2;
    }

    private void clearReservation() {
        reservation_ = null;
        bitField0_ = bitField0_ & -3;
    }

    private void clearStatus() {
        status_ = 0;
    }

    private void clearType() {
        type_ = 0;
    }

    public static Circuit$HopMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Lets the builder reach the private setters of its copy.
    static void applyPeer(Circuit$HopMessage message, Circuit$Peer peer) {
        message.setPeer(peer);
    }

    static void applyType(Circuit$HopMessage message, HopMessageType hopMessageType) {
        message.setType(hopMessageType);
    }

    private void mergeLimit(Circuit$Limit limit) {
        limit.getClass();
        Circuit$Limit current = this.limit_;
        if (current != null && current != Circuit$Limit.getDefaultInstance()) {
            limit = (Circuit$Limit) Circuit$Limit
                    .newBuilder(this.limit_).mergeFrom(limit).buildPartial();
        }
        this.limit_ = limit;
        this.bitField0_ |= 4;
    }

    private void mergePeer(Circuit$Peer peer) {
        peer.getClass();
        Circuit$Peer current = this.peer_;
        if (current != null && current != Circuit$Peer.getDefaultInstance()) {
            peer = (Circuit$Peer) Circuit$Peer
                    .newBuilder(this.peer_).mergeFrom(peer).buildPartial();
        }
        this.peer_ = peer;
        this.bitField0_ |= 1;
    }

    private void mergeReservation(Circuit$Reservation reservation) {
        reservation.getClass();
        Circuit$Reservation current = this.reservation_;
        if (current != null && current != Circuit$Reservation.getDefaultInstance()) {
            reservation = (Circuit$Reservation) Circuit$Reservation
                    .newBuilder(this.reservation_).mergeFrom(reservation).buildPartial();
        }
        this.reservation_ = reservation;
        this.bitField0_ |= 2;
    }

    static Circuit$HopMessage defaultBuilderInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setLimit(Circuit$Limit limit) {
        limit.getClass();
        this.limit_ = limit;
        this.bitField0_ |= 4;
    }

    private void setPeer(Circuit$Peer peer) {
        peer.getClass();
        this.peer_ = peer;
        this.bitField0_ |= 1;
    }

    private void setReservation(Circuit$Reservation reservation) {
        reservation.getClass();
        this.reservation_ = reservation;
        this.bitField0_ |= 2;
    }

    private void setStatus(CircuitRelayStatus circuitRelayStatus) {
        this.status_ = circuitRelayStatus.getNumber();
    }

    private void setStatusValue(int value) {
        this.status_ = value;
    }

    private void setType(HopMessageType hopMessageType) {
        this.type_ = hopMessageType.getNumber();
    }

    private void setTypeValue(int value) {
        this.type_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Circuit$HopMessage();
            case NEW_BUILDER:
                return new HopMessageBuilder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE,
                        "\0\u0005\0\u0001\u0001\u0005\u0005\0\0\0\u0001\f\u0002\u1009\0\u0003\u1009\u0001\u0004\u1009\u0002\u0005\f",
                        new Object[]{"bitField0_", "type_", "peer_", "reservation_", "limit_", "status_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Circuit$HopMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public Circuit$Limit getLimit() {
        Circuit$Limit limit = this.limit_;
        return limit == null ? Circuit$Limit.getDefaultInstance() : limit;
    }

    public Circuit$Peer getPeer() {
        Circuit$Peer peer = this.peer_;
        return peer == null ? Circuit$Peer.getDefaultInstance() : peer;
    }

    public Circuit$Reservation getReservation() {
        Circuit$Reservation reservation = this.reservation_;
        return reservation == null ? Circuit$Reservation.getDefaultInstance() : reservation;
    }

    public CircuitRelayStatus getStatus() {
        CircuitRelayStatus result = CircuitRelayStatus
                .forNumber(this.status_);
        if (result == null) {
            return CircuitRelayStatus.UNRECOGNIZED;
        }
        return result;
    }

    public int getStatusValue() {
        return this.status_;
    }

    public HopMessageType getType() {
        HopMessageType result = HopMessageType.forNumber(this.type_);
        if (result == null) {
            return HopMessageType.UNRECOGNIZED;
        }
        return result;
    }

    public int getTypeValue() {
        return this.type_;
    }

    public boolean hasLimit() {
        return (this.bitField0_ & 4) != 0;
    }

    public boolean hasPeer() {
        return (this.bitField0_ & 1) != 0;
    }

    public boolean hasReservation() {
        return (this.bitField0_ & 2) != 0;
    }

    public enum HopMessageType implements Internal.EnumLite {
        RESERVE(0),
        CONNECT(1),
        STATUS(2),
        UNRECOGNIZED(-1);

        private static final Internal.EnumLiteMap converter;
        private final int number;

        static {
            converter = new Internal.EnumLiteMap() {
                @Override
                public HopMessageType findValueByNumber(int number) {
                    return HopMessageType.forNumber(number);
                }
            };
        }

        HopMessageType(int number) {
            this.number = number;
        }

        public static HopMessageType forNumber(int number) {
            if (number == 0) {
                return RESERVE;
            }
            if (number == 1) {
                return CONNECT;
            }
            if (number != 2) {
                return null;
            }
            return STATUS;
        }

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.number;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }

    public static final class HopMessageBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
        private HopMessageBuilder() {
            super(Circuit$HopMessage.defaultBuilderInstance());
        }

        public HopMessageBuilder setType(HopMessageType hopMessageType) {
            copyOnWrite();
            Circuit$HopMessage.applyType((Circuit$HopMessage) this.instance, hopMessageType);
            return this;
        }

        public HopMessageBuilder setPeer(Circuit$Peer peer) {
            copyOnWrite();
            Circuit$HopMessage.applyPeer((Circuit$HopMessage) this.instance, peer);
            return this;
        }
    }

}
