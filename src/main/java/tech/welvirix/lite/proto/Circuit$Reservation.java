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

public final class Circuit$Reservation extends GeneratedMessageLite implements MessageLiteOrBuilder {
    public static final int ADDRS_FIELD_NUMBER = 2;
    public static final int EXPIRE_FIELD_NUMBER = 1;
    private static final Circuit$Reservation DEFAULT_INSTANCE;
    private static volatile Parser PARSER;
    public static final int VOUCHER_FIELD_NUMBER = 3;
    private Internal.ProtobufList addrs_;
    private long expire_;
    private ByteString voucher_;

    static {
        Circuit$Reservation reservation = new Circuit$Reservation();
        DEFAULT_INSTANCE = reservation;
        GeneratedMessageLite.registerDefaultInstance(Circuit$Reservation.class, reservation);
    }

    public static ReservationBuilder newBuilder() {
        return (ReservationBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Circuit$Reservation parseDelimitedFrom(InputStream stream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream);
    }

    public static Circuit$Reservation parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer);
    }

    public static ReservationBuilder newBuilder(Circuit$Reservation reservation) {
        return (ReservationBuilder) DEFAULT_INSTANCE.createBuilder(reservation);
    }

    public static Circuit$Reservation parseDelimitedFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, stream, extensionRegistry);
    }

    public static Circuit$Reservation parseFrom(ByteBuffer buffer, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, buffer, extensionRegistry);
    }

    public static Circuit$Reservation parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Circuit$Reservation parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Circuit$Reservation parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static Circuit$Reservation parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
    }

    public static Circuit$Reservation parseFrom(InputStream stream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
    }

    public static Circuit$Reservation parseFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, extensionRegistry);
    }

    public static Circuit$Reservation parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Circuit$Reservation parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    private Circuit$Reservation() {
        this.addrs_ = GeneratedMessageLite.emptyProtobufList();
        this.voucher_ = ByteString.EMPTY;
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

    private void clearExpire() {
        this.expire_ = 0L;
    }

    private void clearVoucher() {
        this.voucher_ = getDefaultInstance().getVoucher();
    }

    private void ensureAddrsIsMutable() {
        Internal.ProtobufList addrs = this.addrs_;
        if (!addrs.isModifiable()) {
            this.addrs_ = GeneratedMessageLite.mutableCopy(addrs);
        }
    }

    public static Circuit$Reservation getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static Circuit$Reservation defaultBuilderInstance() {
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

    private void setExpire(long value) {
        this.expire_ = value;
    }

    private void setVoucher(ByteString voucher) {
        voucher.getClass();
        this.voucher_ = voucher;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Circuit$Reservation();
            case NEW_BUILDER:
                return new ReservationBuilder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE,
                        "\0\u0003\0\0\u0001\u0003\u0003\0\u0001\0\u0001\u0003\u0002\u001c\u0003\n",
                        new Object[]{"expire_", "addrs_", "voucher_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (Circuit$Reservation.class) {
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

    public long getExpire() {
        return this.expire_;
    }

    public ByteString getVoucher() {
        return this.voucher_;
    }

    public static final class ReservationBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
        private ReservationBuilder() {
            super(Circuit$Reservation.defaultBuilderInstance());
        }
    }

}
