package tech.welvirix.lite.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class IdentifyOuterClass$Identify extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final int AGENTVERSION_FIELD_NUMBER = 6;
    public static final int LISTENADDRS_FIELD_NUMBER = 2;
    public static final int OBSERVEDADDR_FIELD_NUMBER = 4;
    private static volatile Parser PARSER = null;
    public static final int PROTOCOLS_FIELD_NUMBER = 3;
    public static final int PROTOCOLVERSION_FIELD_NUMBER = 5;
    public static final int PUBLICKEY_FIELD_NUMBER = 1;
    public static final int SIGNEDPEERRECORD_FIELD_NUMBER = 8;
    private static final IdentifyOuterClass$Identify DEFAULT_INSTANCE;

    static {
        IdentifyOuterClass$Identify defaultInstance = new IdentifyOuterClass$Identify();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(IdentifyOuterClass$Identify.class, defaultInstance);
    }

    private IdentifyOuterClass$Identify() {
        ByteString empty = ByteString.EMPTY;
        this.publicKey_ = empty;
        this.listenAddrs_ = GeneratedMessageLite.emptyProtobufList();
        this.observedAddr_ = empty;
        this.protocols_ = GeneratedMessageLite.emptyProtobufList();
        this.signedPeerRecord_ = empty;
    }

    private int bitField0_;
    private String agentVersion_ = "";
    private Internal.ProtobufList listenAddrs_;
    private ByteString observedAddr_;
    private String protocolVersion_ = "";
    private Internal.ProtobufList protocols_;
    private ByteString publicKey_;
    private ByteString signedPeerRecord_;

    public static final class Builder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {

        public Builder setAgentVersion(String value) {
            copyOnWrite();
            ((IdentifyOuterClass$Identify) instance).setAgentVersion(value);
            return this;
        }

        public Builder addProtocols(String value) {
            copyOnWrite();
            ((IdentifyOuterClass$Identify) instance).addProtocols(value);
            return this;
        }

        public Builder setPublicKey(ByteString value) {
            copyOnWrite();
            ((IdentifyOuterClass$Identify) instance).setPublicKey(value);
            return this;
        }

        public Builder setProtocolVersion(String value) {
            copyOnWrite();
            ((IdentifyOuterClass$Identify) instance).setProtocolVersion(value);
            return this;
        }

        private Builder() {
            super(IdentifyOuterClass$Identify.DEFAULT_INSTANCE);
        }
    }

    public String getAgentVersion() {
        return this.agentVersion_;
    }

    public ByteString getAgentVersionBytes() {
        return ByteString.copyFromUtf8(this.agentVersion_);
    }

    public ByteString getListenAddrs(int index) {
        return (ByteString) this.listenAddrs_.get(index);
    }

    public int getListenAddrsCount() {
        return this.listenAddrs_.size();
    }

    public List<ByteString> getListenAddrsList() {
        return this.listenAddrs_;
    }

    public ByteString getObservedAddr() {
        return this.observedAddr_;
    }

    public String getProtocolVersion() {
        return this.protocolVersion_;
    }

    public ByteString getProtocolVersionBytes() {
        return ByteString.copyFromUtf8(this.protocolVersion_);
    }

    public String getProtocols(int index) {
        return (String) this.protocols_.get(index);
    }

    public ByteString getProtocolsBytes(int index) {
        return ByteString.copyFromUtf8((String) this.protocols_.get(index));
    }

    public int getProtocolsCount() {
        return this.protocols_.size();
    }

    public List<String> getProtocolsList() {
        return this.protocols_;
    }

    public ByteString getPublicKey() {
        return this.publicKey_;
    }

    public ByteString getSignedPeerRecord() {
        return this.signedPeerRecord_;
    }

    public boolean hasAgentVersion() {
        return (this.bitField0_ & 2) != 0;
    }

    public boolean hasObservedAddr() {
        return (this.bitField0_ & 8) != 0;
    }

    public boolean hasProtocolVersion() {
        return (this.bitField0_ & 1) != 0;
    }

    public boolean hasPublicKey() {
        return (this.bitField0_ & 4) != 0;
    }

    public boolean hasSignedPeerRecord() {
        return (this.bitField0_ & 16) != 0;
    }

    private void addAllListenAddrs(Iterable<? extends ByteString> iterable) {
        ensureListenAddrsIsMutable();
        AbstractMessageLite.addAll(iterable, this.listenAddrs_);
    }

    private void addAllProtocols(Iterable<String> iterable) {
        ensureProtocolsIsMutable();
        AbstractMessageLite.addAll(iterable, this.protocols_);
    }

    private void addListenAddrs(ByteString value) {
        value.getClass();
        ensureListenAddrsIsMutable();
        this.listenAddrs_.add(value);
    }

    private void addProtocols(String value) {
        value.getClass();
        ensureProtocolsIsMutable();
        this.protocols_.add(value);
    }

    private void addProtocolsBytes(ByteString value) {
        ensureProtocolsIsMutable();
        this.protocols_.add(value.toStringUtf8());
    }

    private void clearAgentVersion() {
        this.bitField0_ &= -3;
        this.agentVersion_ = getDefaultInstance().getAgentVersion();
    }

    private void clearListenAddrs() {
        this.listenAddrs_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void clearObservedAddr() {
        this.bitField0_ &= -9;
        this.observedAddr_ = getDefaultInstance().getObservedAddr();
    }

    private void clearProtocolVersion() {
        this.bitField0_ &= -2;
        this.protocolVersion_ = getDefaultInstance().getProtocolVersion();
    }

    private void clearProtocols() {
        this.protocols_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void clearPublicKey() {
        this.bitField0_ &= -5;
        this.publicKey_ = getDefaultInstance().getPublicKey();
    }

    private void clearSignedPeerRecord() {
        this.bitField0_ &= -17;
        this.signedPeerRecord_ = getDefaultInstance().getSignedPeerRecord();
    }

    private void ensureListenAddrsIsMutable() {
        Internal.ProtobufList listenAddrs = this.listenAddrs_;
        if (listenAddrs.isModifiable()) {
            return;
        }
        this.listenAddrs_ = GeneratedMessageLite.mutableCopy(listenAddrs);
    }

    private void ensureProtocolsIsMutable() {
        Internal.ProtobufList protocols = this.protocols_;
        if (protocols.isModifiable()) {
            return;
        }
        this.protocols_ = GeneratedMessageLite.mutableCopy(protocols);
    }

    public static IdentifyOuterClass$Identify getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(IdentifyOuterClass$Identify identify) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(identify);
    }

    public static IdentifyOuterClass$Identify parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static IdentifyOuterClass$Identify parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static IdentifyOuterClass$Identify parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static IdentifyOuterClass$Identify parseFrom(ByteBuffer buffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
    }

    public static IdentifyOuterClass$Identify parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdentifyOuterClass$Identify parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdentifyOuterClass$Identify parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static IdentifyOuterClass$Identify parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static IdentifyOuterClass$Identify parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static IdentifyOuterClass$Identify parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static IdentifyOuterClass$Identify parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static IdentifyOuterClass$Identify parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setAgentVersion(String value) {
        value.getClass();
        this.bitField0_ |= 2;
        this.agentVersion_ = value;
    }

    private void setAgentVersionBytes(ByteString value) {
        this.agentVersion_ = value.toStringUtf8();
        this.bitField0_ |= 2;
    }

    private void setListenAddrs(int index, ByteString value) {
        value.getClass();
        ensureListenAddrsIsMutable();
        this.listenAddrs_.set(index, value);
    }

    private void setObservedAddr(ByteString value) {
        value.getClass();
        this.bitField0_ |= 8;
        this.observedAddr_ = value;
    }

    private void setProtocolVersion(String value) {
        value.getClass();
        this.bitField0_ |= 1;
        this.protocolVersion_ = value;
    }

    private void setProtocolVersionBytes(ByteString value) {
        this.protocolVersion_ = value.toStringUtf8();
        this.bitField0_ |= 1;
    }

    private void setProtocols(int index, String value) {
        value.getClass();
        ensureProtocolsIsMutable();
        this.protocols_.set(index, value);
    }

    private void setPublicKey(ByteString value) {
        value.getClass();
        this.bitField0_ |= 4;
        this.publicKey_ = value;
    }

    private void setSignedPeerRecord(ByteString value) {
        value.getClass();
        this.bitField0_ |= 16;
        this.signedPeerRecord_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new IdentifyOuterClass$Identify();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0007\0\u0001\u0001\b\u0007\0\u0002\0\u0001\u100a\u0002\u0002\u001c\u0003\u001a\u0004\u100a\u0003\u0005\u1008\0\u0006\u1008\u0001\b\u100a\u0004", new Object[]{"bitField0_", "publicKey_", "listenAddrs_", "protocols_", "observedAddr_", "protocolVersion_", "agentVersion_", "signedPeerRecord_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (IdentifyOuterClass$Identify.class) {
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
}
