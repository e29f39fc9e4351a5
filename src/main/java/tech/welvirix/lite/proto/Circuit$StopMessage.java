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

public final class Circuit$StopMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final int LIMIT_FIELD_NUMBER = 3;
    public static final int PEER_FIELD_NUMBER = 2;
    public static final int STATUS_FIELD_NUMBER = 4;
    public static final int TYPE_FIELD_NUMBER = 1;
    private static final Circuit$StopMessage DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    private int bitField0_;
    private Circuit$Limit limit_;
    private Circuit$Peer peer_;
    private int status_;
    private int type_;

    static {
        Circuit$StopMessage stopMessage = new Circuit$StopMessage();
        DEFAULT_INSTANCE = stopMessage;
        GeneratedMessageLite.registerDefaultInstance(Circuit$StopMessage.class, stopMessage);
    }

    public static StopMessageBuilder newBuilder() {
        return (StopMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Circuit$StopMessage parseDelimitedFrom(InputStream stream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream);
    }

    public static Circuit$StopMessage parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static StopMessageBuilder newBuilder(Circuit$StopMessage message) {
        return (StopMessageBuilder) DEFAULT_INSTANCE.createBuilder(message);
    }

    public static Circuit$StopMessage parseDelimitedFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream, extensionRegistry);
    }

    public static Circuit$StopMessage parseFrom(ByteBuffer buffer, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
    }

    public static Circuit$StopMessage parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Circuit$StopMessage parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Circuit$StopMessage parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static Circuit$StopMessage parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
    }

    public static Circuit$StopMessage parseFrom(InputStream stream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
    }

    public static Circuit$StopMessage parseFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, extensionRegistry);
    }

    public static Circuit$StopMessage parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Circuit$StopMessage parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    private Circuit$StopMessage() {
    }

    private void clearLimit() {
        this.limit_ = null;
        this.bitField0_ &= -3;
    }

    private void clearPeer() {
        this.peer_ = null;
        this.bitField0_ &= -2;
    }

    private void clearStatus() {
        this.status_ = 0;
    }

    private void clearType() {
        this.type_ = 0;
    }

    public static Circuit$StopMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Lets the builder reach the private setters of its copy.
    static void applyStatus(Circuit$StopMessage message, CircuitRelayStatus circuitRelayStatus) {
        message.setStatus(circuitRelayStatus);
    }

    static void applyType(Circuit$StopMessage message, StopMessageType stopMessageType) {
        message.setType(stopMessageType);
    }

    private void mergeLimit(Circuit$Limit limit) {
        limit.getClass();
        Circuit$Limit current = this.limit_;
        if (current != null && current != Circuit$Limit.getDefaultInstance()) {
            limit = (Circuit$Limit) Circuit$Limit
                    .newBuilder(this.limit_).mergeFrom(limit).buildPartial();
        }
        this.limit_ = limit;
        this.bitField0_ |= 2;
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

    static Circuit$StopMessage defaultBuilderInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setLimit(Circuit$Limit limit) {
        limit.getClass();
        this.limit_ = limit;
        this.bitField0_ |= 2;
    }

    private void setPeer(Circuit$Peer peer) {
        peer.getClass();
        this.peer_ = peer;
        this.bitField0_ |= 1;
    }

    private void setStatus(CircuitRelayStatus circuitRelayStatus) {
        this.status_ = circuitRelayStatus.getNumber();
    }

    private void setStatusValue(int value) {
        this.status_ = value;
    }

    private void setType(StopMessageType stopMessageType) {
        this.type_ = stopMessageType.getNumber();
    }

    private void setTypeValue(int value) {
        this.type_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Circuit$StopMessage();
            case NEW_BUILDER:
                return new StopMessageBuilder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE,
                        "\0\u0004\0\u0001\u0001\u0004\u0004\0\0\0\u0001\f\u0002\u1009\0\u0003\u1009\u0001\u0004\f",
                        new Object[]{"bitField0_", "type_", "peer_", "limit_", "status_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Circuit$StopMessage.class) {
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

    public StopMessageType getType() {
        StopMessageType result = StopMessageType.forNumber(this.type_);
        if (result == null) {
            return StopMessageType.UNRECOGNIZED;
        }
        return result;
    }

    public int getTypeValue() {
        return this.type_;
    }

    public boolean hasLimit() {
        return (this.bitField0_ & 2) != 0;
    }

    public boolean hasPeer() {
        return (this.bitField0_ & 1) != 0;
    }

    public enum StopMessageType implements Internal.EnumLite {
        CONNECT(0),
        STATUS(1),
        UNRECOGNIZED(-1);

        private static final Internal.EnumLiteMap converter;
        private final int number;

        static {
            converter = new Internal.EnumLiteMap() {
                @Override
                public StopMessageType findValueByNumber(int number) {
                    return StopMessageType.forNumber(number);
                }
            };
        }

        StopMessageType(int number) {
            this.number = number;
        }

        public static StopMessageType forNumber(int number) {
            if (number == 0) {
                return CONNECT;
            }
            if (number != 1) {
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

    public static final class StopMessageBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
        private StopMessageBuilder() {
            super(Circuit$StopMessage.defaultBuilderInstance());
        }

        public StopMessageBuilder setType(StopMessageType stopMessageType) {
            copyOnWrite();
            Circuit$StopMessage.applyType((Circuit$StopMessage) this.instance, stopMessageType);
            return this;
        }

        public StopMessageBuilder setStatus(CircuitRelayStatus circuitRelayStatus) {
            copyOnWrite();
            Circuit$StopMessage.applyStatus((Circuit$StopMessage) this.instance, circuitRelayStatus);
            return this;
        }
    }

}
