package tech.welvirix.lite.proto;

import com.google.protobuf.AbstractMessageLite;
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
import java.util.List;

public final class Circuit$Peer extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final int ADDRS_FIELD_NUMBER = 2;
    public static final int ID_FIELD_NUMBER = 1;
    private static final Circuit$Peer DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    private Internal.ProtobufList addrs_;
    private ByteString id_;

    static {
        Circuit$Peer peer = new Circuit$Peer();
        DEFAULT_INSTANCE = peer;
        GeneratedMessageLite.registerDefaultInstance(Circuit$Peer.class, peer);
    }

    public static PeerBuilder newBuilder() {
        return (PeerBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Circuit$Peer parseDelimitedFrom(InputStream stream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream);
    }

    public static Circuit$Peer parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static PeerBuilder newBuilder(Circuit$Peer peer) {
        return (PeerBuilder) DEFAULT_INSTANCE.createBuilder(peer);
    }

    public static Circuit$Peer parseDelimitedFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream, extensionRegistry);
    }

    public static Circuit$Peer parseFrom(ByteBuffer buffer, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
    }

    public static Circuit$Peer parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Circuit$Peer parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Circuit$Peer parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static Circuit$Peer parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
    }

    public static Circuit$Peer parseFrom(InputStream stream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
    }

    public static Circuit$Peer parseFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, extensionRegistry);
    }

    public static Circuit$Peer parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Circuit$Peer parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    private Circuit$Peer() {
        this.id_ = ByteString.EMPTY;
        this.addrs_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void addAddrs(ByteString addr) {
        addr.getClass();
        ensureAddrsIsMutable();
        this.addrs_.add(addr);
    }

    private void addAllAddrs(Iterable<? extends ByteString> iterable) {
        ensureAddrsIsMutable();
        AbstractMessageLite.addAll(iterable, this.addrs_);
    }

    private void clearAddrs() {
        this.addrs_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void clearId() {
        this.id_ = getDefaultInstance().getId();
    }

    private void ensureAddrsIsMutable() {
        Internal.ProtobufList addrs = this.addrs_;
        if (!addrs.isModifiable()) {
            this.addrs_ = GeneratedMessageLite.mutableCopy(addrs);
        }
    }

    public static Circuit$Peer getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Lets the builder reach the private setter of its copy.
    static void applyId(Circuit$Peer peer, ByteString id) {
        peer.setId(id);
    }

    static Circuit$Peer defaultBuilderInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setAddrs(int index, ByteString addr) {
        addr.getClass();
        ensureAddrsIsMutable();
        this.addrs_.set(index, addr);
    }

    private void setId(ByteString id) {
        id.getClass();
        this.id_ = id;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Circuit$Peer();
            case NEW_BUILDER:
                return new PeerBuilder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE,
                        "\0\u0002\0\0\u0001\u0002\u0002\0\u0001\0\u0001\n\u0002\u001c",
                        new Object[]{"id_", "addrs_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Circuit$Peer.class) {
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

    public ByteString getAddrs(int index) {
        return (ByteString) this.addrs_.get(index);
    }

    public int getAddrsCount() {
        return this.addrs_.size();
    }

    public List<ByteString> getAddrsList() {
        return this.addrs_;
    }

    public ByteString getId() {
        return this.id_;
    }

    public static final class PeerBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
        private PeerBuilder() {
            super(Circuit$Peer.defaultBuilderInstance());
        }

        public PeerBuilder setId(ByteString id) {
            copyOnWrite();
            Circuit$Peer.applyId((Circuit$Peer) this.instance, id);
            return this;
        }
    }

}
