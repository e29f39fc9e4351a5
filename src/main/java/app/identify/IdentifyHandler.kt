package app.identify

import app.lite.LiteNode
import app.peer.ProtocolHandler
import app.peer.WireUtils
import app.peer.encodePublicKey
import com.google.protobuf.ByteString
import quic.Stream
import tech.welvirix.lite.proto.`IdentifyOuterClass$Identify`

/** Answers /ipfs/id/1.0.0 with the node's identify message. */
class IdentifyHandler(private val node: LiteNode) : ProtocolHandler {
    /** The asking peer sends nothing after selecting the protocol. */
    override fun handle(stream: Stream, data: ByteArray) {}

    /**
     * Once the protocol is selected the node's agent, protocols, public key and protocol version
     * go out, and the stream ends. The listen and observed addresses have no setter in the
     * message's builder and are left out.
     */
    override fun handleOpened(stream: Stream) {
        val identify = `IdentifyOuterClass$Identify`.newBuilder()
            .setAgentVersion(node.agent)
            .setProtocolVersion(PROTOCOL_VERSION)
            .setPublicKey(ByteString.copyFrom(encodePublicKey(node.identity)))
        node.handlers.protocolNames.forEach { identify.addProtocols(it) }
        stream.writeOutput(true, WireUtils.encodeMessage(identify.build()))
    }

    override fun handleClosed(stream: Stream) {}

    override fun handleReset(stream: Stream) {}

    companion object {
        const val PROTOCOL_VERSION = "ipfs/0.1.0"
    }
}
