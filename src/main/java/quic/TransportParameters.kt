/*
 * Encodes and decodes the transport parameters extension as a map from parameter id to raw value
 * bytes. client builds the map, getBytes writes it out as a TLS extension, parser turns a received
 * extension back into a map, and number reads one entry as a variable-length integer.
 */
package quic

import tech.kwik.agent15.TlsConstants.HandshakeType
import tech.kwik.agent15.extension.Extension
import tech.kwik.agent15.extension.ExtensionParser
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * The QUIC transport parameters TLS extension (0x39, RFC 9000 section 18): the client's grants
 * in its ClientHello, the server's parsed back from EncryptedExtensions.
 */
class TransportParameters(private val values: Map<Int, ByteArray>) : Extension() {

    override fun getBytes(): ByteArray {
        val body = ByteArrayOutputStream()
        // Each entry is written as id, value length and value, in the map's order; mapOf keeps the
        // order in which client lists them.
        for ((id, value) in values) {
            body.write(varInt(id.toLong()))
            body.write(varInt(value.size.toLong()))
            body.write(value)
        }
        // Two bytes of type and two bytes of body length come first, so a 50-byte body gives a
        // 54-byte array.
        return ByteBuffer.allocate(4 + body.size()).putShort(TYPE.toShort()).putShort(body.size().toShort())
                .put(body.toByteArray()).array()
    }

    /** An integer parameter; 0 when absent. */
    fun number(parameter: TransportParameter): Long =
        values[parameter.value]?.let { FrameCodec.readVarLong(ByteBuffer.wrap(it)) } ?: 0L

    companion object {
        private const val TYPE = 0x39

        /** Reads the extension when it is 0x39, leaves every other one to agent15. */
        val parser = ExtensionParser { buffer: ByteBuffer, _: HandshakeType -> parse(buffer) }

        /**
         * The buffer is sized by FrameCodec.varIntSize, so array() holds exactly the encoded
         * bytes.
         */
        private fun varInt(value: Long): ByteArray =
            ByteBuffer.allocate(FrameCodec.varIntSize(value)).also { FrameCodec.writeVarLong(value, it) }.array()

        /** What the client grants: data, streams and idle time; and its source connection id. */
        fun client(scid: ByteArray, idleTimeout: Long, connectionWindow: Long, streamWindow: Long, maxStreams: Long) =
            TransportParameters(mapOf(
                TransportParameter.MAX_IDLE_TIMEOUT.value to varInt(idleTimeout),
                TransportParameter.INITIAL_MAX_DATA.value to varInt(connectionWindow),
                TransportParameter.INITIAL_MAX_STREAM_DATA_BIDI_LOCAL.value to varInt(streamWindow),
                TransportParameter.INITIAL_MAX_STREAM_DATA_BIDI_REMOTE.value to varInt(streamWindow),
                TransportParameter.INITIAL_MAX_STREAMS_BIDI.value to varInt(maxStreams),
                TransportParameter.INITIAL_SOURCE_CID.value to scid))

        private fun parse(buffer: ByteBuffer): TransportParameters? {
            // Peeks at the type without moving the position, so any other extension leaves the
            // buffer untouched and yields null.
            if (buffer.getShort(buffer.position()).toInt() != TYPE) return null
            buffer.getShort()
            // The length is read as unsigned, and end marks where the body stops.
            val end = (buffer.getShort().toInt() and 0xffff) + buffer.position()
            val values = HashMap<Int, ByteArray>()
            while (buffer.position() < end) {
                val id = FrameCodec.readVarLong(buffer).toInt()
                val value = ByteArray(FrameCodec.readVarInt(buffer))
                buffer.get(value)
                // If an id appears more than once, its last value is kept.
                values[id] = value
            }
            return TransportParameters(values)
        }
    }
}
