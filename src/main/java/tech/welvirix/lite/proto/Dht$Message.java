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

public final class Dht$Message extends GeneratedMessageLite<
    Dht$Message, Dht$Message.Builder> implements
    MessageLiteOrBuilder {
  private Dht$Message() {
    key_ = com.google.protobuf.ByteString.EMPTY;
    closerPeers_ = emptyProtobufList();
    providerPeers_ = emptyProtobufList();
  }


  public enum ConnectionType
      implements Internal.EnumLite {
    NOT_CONNECTED(0),
    CONNECTED(1),
    CAN_CONNECT(2),
    CANNOT_CONNECT(3),
    UNRECOGNIZED(-1),
    ;


    @Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    public static ConnectionType forNumber(int value) {
      switch (value) {
        case 0:
          return NOT_CONNECTED;
        case 1:
          return CONNECTED;
        case 2:
          return CAN_CONNECT;
        case 3:
          return CANNOT_CONNECT;
        default:
          return null;
      }
    }

    private static final com.google.protobuf.Internal.EnumLiteMap<
        ConnectionType> converter = new com.google.protobuf.Internal.EnumLiteMap<
        ConnectionType>() {
      @Override
      public ConnectionType findValueByNumber(int number) {
        return ConnectionType.forNumber(number);
      }
    };


    private final int value;


    private ConnectionType(int value) {
      this.value = value;
    }

  }

  public enum MessageType
      implements Internal.EnumLite {
    /**
     * <code>PUT_VALUE = 0;</code>
     */
    PUT_VALUE(0),
    /**
     * <code>GET_VALUE = 1;</code>
     */
    GET_VALUE(1),
    /**
     * <code>ADD_PROVIDER = 2;</code>
     */
    ADD_PROVIDER(2),
    /**
     * <code>GET_PROVIDERS = 3;</code>
     */
    GET_PROVIDERS(3),
    /**
     * <code>FIND_NODE = 4;</code>
     */
    FIND_NODE(4),
    /**
     * <code>PING = 5;</code>
     */
    PING(5),
    UNRECOGNIZED(-1),
    ;

    @Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    public static MessageType forNumber(int value) {
      switch (value) {
        case 0:
          return PUT_VALUE;
        case 1:
          return GET_VALUE;
        case 2:
          return ADD_PROVIDER;
        case 3:
          return GET_PROVIDERS;
        case 4:
          return FIND_NODE;
        case 5:
          return PING;
        default:
          return null;
      }
    }

    private static final com.google.protobuf.Internal.EnumLiteMap<
        MessageType> converter = new com.google.protobuf.Internal.EnumLiteMap<
        MessageType>() {
      @Override
      public MessageType findValueByNumber(int number) {
        return MessageType.forNumber(number);
      }
    };

    private final int value;


    private MessageType(int value) {
      this.value = value;
    }

  }

  public interface PeerOrBuilder extends
      MessageLiteOrBuilder {
  }
  public static final class Peer extends
      GeneratedMessageLite<
          Peer, Peer.Builder> implements
      PeerOrBuilder {
    private Peer() {
      id_ = com.google.protobuf.ByteString.EMPTY;
      addrs_ = emptyProtobufList();
    }

    public static final int ID_FIELD_NUMBER = 1;
    private com.google.protobuf.ByteString id_;


    public com.google.protobuf.ByteString getId() {
      return id_;
    }

    private void clearId() {

      id_ = getDefaultInstance().getId();
    }

    private void setId(
        com.google.protobuf.ByteString value) {
      value.getClass();

      id_ = value;
    }

    public static final int ADDRS_FIELD_NUMBER = 2;
    private Internal.ProtobufList<
        com.google.protobuf.ByteString> addrs_;


    public List<com.google.protobuf.ByteString>
    getAddrsList() {
      return addrs_;
    }

    public int getAddrsCount() {
      return addrs_.size();
    }

    public com.google.protobuf.ByteString getAddrs(int index) {
      return addrs_.get(index);
    }
    private void ensureAddrsIsMutable() {
      Internal.ProtobufList<com.google.protobuf.ByteString> tmp =
          addrs_;
      if (!tmp.isModifiable()) {
        addrs_ =
            GeneratedMessageLite.mutableCopy(tmp);
      }
    }
    private void setAddrs(
        int index, com.google.protobuf.ByteString value) {
      value.getClass();
      ensureAddrsIsMutable();
      addrs_.set(index, value);
    }
    private void addAddrs(com.google.protobuf.ByteString value) {
      value.getClass();
      ensureAddrsIsMutable();
      addrs_.add(value);
    }
    private void addAllAddrs(
        Iterable<? extends com.google.protobuf.ByteString> values) {
      ensureAddrsIsMutable();
      AbstractMessageLite.addAll(
          values, addrs_);
    }
    private void clearAddrs() {
      addrs_ = emptyProtobufList();
    }

    public static final int CONNECTION_FIELD_NUMBER = 3;
    private int connection_;


    public int getConnectionValue() {
      return connection_;
    }

    public ConnectionType getConnection() {
      ConnectionType result = ConnectionType.forNumber(connection_);
      return result == null ? ConnectionType.UNRECOGNIZED : result;
    }
    /**
     * @param value The enum numeric value on the wire for connection to set.
     */
    private void setConnectionValue(int value) {
      connection_ = value;
    }

    /**
     * @param value The connection to set.
     */
    private void setConnection(ConnectionType value) {
      connection_ = value.getNumber();
    }

    private void clearConnection() {

      connection_ = 0;
    }

    public static Peer parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static Peer parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(
        Peer prototype) {
      return DEFAULT_INSTANCE.createBuilder(prototype);

    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
            Peer, Builder> implements
        PeerOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
    }


    public static Peer parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Peer parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Peer parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }


    public static Peer parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }


    public static Peer parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static Peer parseFrom(
        InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }

    public static Peer parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Peer parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Peer parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Peer parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }



    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Peer();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
              "id_",
              "addrs_",
              "connection_",
          };
          String info =
              "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0001\u0000\u0001\n" +
                  "\u0002\u001c\u0003\f";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<Peer> parser = PARSER;
          if (parser == null) {
            synchronized (Peer.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<Peer>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final Peer DEFAULT_INSTANCE;

    static {
      Peer defaultInstance = new Peer();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
          Peer.class, defaultInstance);
    }

    public static Peer getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }


    private static volatile Parser<Peer> PARSER;

    public static Parser<Peer> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public static final int TYPE_FIELD_NUMBER = 1;
  private int type_;
  /**
   * <code>MessageType type = 1;</code>
   */
  public int getTypeValue() {
    return type_;
  }
  /**
   * <code>MessageType type = 1;</code>
   */
  public MessageType getType() {
    MessageType result = MessageType.forNumber(type_);
    return result == null ? MessageType.UNRECOGNIZED : result;
  }
  /**
   * <code>MessageType type = 1;</code>
   * @param value The enum numeric value on the wire for type to set.
   */
  private void setTypeValue(int value) {
    type_ = value;
  }
  /**
   * <code>MessageType type = 1;</code>
   * @param value The type to set.
   */
  private void setType(MessageType value) {
    type_ = value.getNumber();

  }
  /**
   * <code>MessageType type = 1;</code>
   */
  private void clearType() {

    type_ = 0;
  }

  public static final int KEY_FIELD_NUMBER = 2;
  private com.google.protobuf.ByteString key_;
  /**
   * <code>bytes key = 2;</code>
   * @return The key.
   */
  public com.google.protobuf.ByteString getKey() {
    return key_;
  }
  /**
   * <code>bytes key = 2;</code>
   * @param value The key to set.
   */
  private void setKey(com.google.protobuf.ByteString value) {
    value.getClass();

    key_ = value;
  }
  /**
   * <code>bytes key = 2;</code>
   */
  private void clearKey() {

    key_ = getDefaultInstance().getKey();
  }

  public static final int CLOSERPEERS_FIELD_NUMBER = 8;
  private Internal.ProtobufList<Peer> closerPeers_;

  public List<Peer> getCloserPeersList() {
    return closerPeers_;
  }

  public List<? extends PeerOrBuilder>
  getCloserPeersOrBuilderList() {
    return closerPeers_;
  }

  public int getCloserPeersCount() {
    return closerPeers_.size();
  }

  public Peer getCloserPeers(int index) {
    return closerPeers_.get(index);
  }

  public PeerOrBuilder getCloserPeersOrBuilder(
      int index) {
    return closerPeers_.get(index);
  }
  private void ensureCloserPeersIsMutable() {
    Internal.ProtobufList<Peer> tmp = closerPeers_;
    if (!tmp.isModifiable()) {
      closerPeers_ =
          GeneratedMessageLite.mutableCopy(tmp);
    }
  }
  private void setCloserPeers(
      int index, Peer value) {
    value.getClass();
    ensureCloserPeersIsMutable();
    closerPeers_.set(index, value);
  }
  private void addCloserPeers(Peer value) {
    value.getClass();
    ensureCloserPeersIsMutable();
    closerPeers_.add(value);
  }
  private void addCloserPeers(
      int index, Peer value) {
    value.getClass();
    ensureCloserPeersIsMutable();
    closerPeers_.add(index, value);
  }
  private void addAllCloserPeers(
      Iterable<? extends Peer> values) {
    ensureCloserPeersIsMutable();
    AbstractMessageLite.addAll(
        values, closerPeers_);
  }
  private void clearCloserPeers() {
    closerPeers_ = emptyProtobufList();
  }
  private void removeCloserPeers(int index) {
    ensureCloserPeersIsMutable();
    closerPeers_.remove(index);
  }

  public static final int PROVIDERPEERS_FIELD_NUMBER = 9;
  private Internal.ProtobufList<Peer> providerPeers_;

  public List<Peer> getProviderPeersList() {
    return providerPeers_;
  }

  public List<? extends PeerOrBuilder>
  getProviderPeersOrBuilderList() {
    return providerPeers_;
  }

  public int getProviderPeersCount() {
    return providerPeers_.size();
  }

  public Peer getProviderPeers(int index) {
    return providerPeers_.get(index);
  }

  public PeerOrBuilder getProviderPeersOrBuilder(
      int index) {
    return providerPeers_.get(index);
  }
  private void ensureProviderPeersIsMutable() {
    Internal.ProtobufList<Peer> tmp = providerPeers_;
    if (!tmp.isModifiable()) {
      providerPeers_ =
          GeneratedMessageLite.mutableCopy(tmp);
    }
  }
  private void setProviderPeers(
      int index, Peer value) {
    value.getClass();
    ensureProviderPeersIsMutable();
    providerPeers_.set(index, value);
  }
  private void addProviderPeers(Peer value) {
    value.getClass();
    ensureProviderPeersIsMutable();
    providerPeers_.add(value);
  }
  private void addProviderPeers(
      int index, Peer value) {
    value.getClass();
    ensureProviderPeersIsMutable();
    providerPeers_.add(index, value);
  }
  private void addAllProviderPeers(
      Iterable<? extends Peer> values) {
    ensureProviderPeersIsMutable();
    AbstractMessageLite.addAll(
        values, providerPeers_);
  }
  private void clearProviderPeers() {
    providerPeers_ = emptyProtobufList();
  }
  private void removeProviderPeers(int index) {
    ensureProviderPeersIsMutable();
    providerPeers_.remove(index);
  }

  public static final int CLUSTERLEVELRAW_FIELD_NUMBER = 10;
  private int clusterLevelRaw_;
  /**
   * <code>int32 clusterLevelRaw = 10;</code>
   * @return The clusterLevelRaw.
   */
  public int getClusterLevelRaw() {
    return clusterLevelRaw_;
  }
  /**
   * <code>int32 clusterLevelRaw = 10;</code>
   * @param value The clusterLevelRaw to set.
   */
  private void setClusterLevelRaw(int value) {

    clusterLevelRaw_ = value;
  }
  /**
   * <code>int32 clusterLevelRaw = 10;</code>
   */
  private void clearClusterLevelRaw() {

    clusterLevelRaw_ = 0;
  }

  // Let the builder set fields on its private copy of the message.
  static void setClusterLevelRawOf(Dht$Message message, int value) {
    message.setClusterLevelRaw(value);
  }

  static void setKeyOf(Dht$Message message, ByteString value) {
    message.setKey(value);
  }

  static void setTypeOf(Dht$Message message, MessageType value) {
    message.setType(value);
  }

  public static Dht$Message parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Dht$Message parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Dht$Message parseDelimitedFrom(InputStream input)
      throws InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }

  public static Dht$Message parseFrom(ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static Dht$Message parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Dht$Message parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static Dht$Message parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Dht$Message parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Dht$Message parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Dht$Message parseFrom(
      InputStream input)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Dht$Message parseFrom(
      CodedInputStream input)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Dht$Message parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }


  public static Builder newBuilder(
      Dht$Message prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
          Dht$Message, Builder> implements
      MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }



    /**
     * <code>bytes key = 2;</code>
     * @param value The key to set.
     */
    public Builder setKey(ByteString value) {
      copyOnWrite();
      Dht$Message.setKeyOf(instance, value);
      return this;
    }

    /**
     * <code>MessageType type = 1;</code>
     * @param value The type to set.
     */
    public Builder setType(
        MessageType value) {
      copyOnWrite();
      Dht$Message.setTypeOf(instance, value);
      return this;
    }

    /**
     * <code>int32 clusterLevelRaw = 10;</code>
     * @param value The clusterLevelRaw to set.
     */
    public Builder setClusterLevelRaw(int value) {
      copyOnWrite();
      Dht$Message.setClusterLevelRawOf(instance, value);
      return this;
    }

  }


  @Override
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Dht$Message();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        Object[] objects = new Object[] {
            "type_",
            "key_",
            "closerPeers_",
            Peer.class,
            "providerPeers_",
            Peer.class,
            "clusterLevelRaw_",
        };
        String info =
            "\0\u0005\0\0\u0001\n\u0005\0\u0002\0\u0001\f\u0002\n\b\u001b\t\u001b\n\u0004";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<Dht$Message> parser = PARSER;
        if (parser == null) {
          synchronized (Dht$Message.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Dht$Message>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static final Dht$Message DEFAULT_INSTANCE;

  static {
    Dht$Message defaultInstance = new Dht$Message();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
        Dht$Message.class, defaultInstance);
  }

  public static Dht$Message getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }


  private static volatile Parser<Dht$Message> PARSER;

  public static Parser<Dht$Message> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
