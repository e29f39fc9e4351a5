package quic

import java.nio.ByteBuffer
import java.security.SecureRandom

/**
 * QUIC variable-length integers (RFC 9000 section 16) and the fixed-size numbers frames and
 * headers carry.
 */
object FrameCodec {
    private val random = SecureRandom()

    /** 1, 2, 4 or 8 bytes for values below 2^6, 2^14, 2^30 and 2^62. */
    fun varIntSize(value: Long): Int = when {
        value < 0x40 -> 1
        value < 0x4000 -> 2
        value < 0x40000000 -> 4
        else -> 8
    }

    fun writeVarInt(value: Int, buffer: ByteBuffer) = writeVarLong(value.toLong(), buffer)

    /** The two top bits of the first byte give the length, so 15293 is written as 0x7b 0xbd. */
    fun writeVarLong(value: Long, buffer: ByteBuffer) {
        when (varIntSize(value)) {
            1 -> buffer.put(value.toByte())
            2 -> buffer.putShort((value or 0x4000L).toShort())
            4 -> buffer.putInt((value or 0x80000000L).toInt())
            else -> buffer.putLong(value or (3L shl 62))
        }
    }

    fun readVarLong(buffer: ByteBuffer): Long {
        val first = buffer.get().toInt() and 0xff
        var value = (first and 0x3f).toLong()
        repeat((1 shl (first shr 6)) - 1) {
            value = (value shl 8) or (buffer.get().toLong() and 0xff)
        }
        return value
    }

    fun readVarInt(buffer: ByteBuffer): Int = readVarLong(buffer).toInt()

    /** The low length bytes of value, big-endian. */
    fun encodeInt(value: Int, length: Int): ByteArray =
        ByteArray(length) { (value shr (8 * (length - 1 - it))).toByte() }

    /** A random id of byteCount bytes (at most 4), as the int connection ids are kept in. */
    fun randomId(byteCount: Int): Int {
        var id = 0
        repeat(byteCount) { id = (id shl 8) or random.nextInt(256) }
        return id
    }

    fun randomBytes(count: Int): ByteArray = ByteArray(count).also { random.nextBytes(it) }
}
