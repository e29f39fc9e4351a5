package app.peer

import java.nio.ByteBuffer

/** A block id on the wire: 8 bytes, big-endian. */
object BlockIds {
    fun encode(id: Long): ByteArray = ByteBuffer.allocate(8).putLong(id).array()

    fun decode(bytes: ByteArray): Long = ByteBuffer.wrap(bytes).long
}
