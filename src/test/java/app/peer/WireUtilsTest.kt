/*
 * Tests the wire helpers: unsigned varints written into buffers and read back from buffers and
 * streams, and the limit on varint length. It also tests length-prefixed protocol lines and byte
 * array concatenation with its size check.
 */
package app.peer

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer

class WireUtilsTest {

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun varintsRoundTripWithTheirSizes() {
        // Each byte carries 7 bits. So 127 fits in one byte, 128 needs two, 16384 needs three, and
        // the 31 bits of Int.MAX_VALUE need five.
        for ((value, size) in listOf(0L to 1, 127L to 1, 128L to 2, 300L to 2, 16384L to 3, Int.MAX_VALUE.toLong() to 5)) {
            assertEquals(size, WireUtils.varintSize(value))
            val buffer = ByteBuffer.allocate(size)
            WireUtils.writeVarintBuffer(buffer, value)
            // The writer fills exactly varintSize bytes.
            assertEquals(0, buffer.remaining())
            buffer.flip()
            assertEquals(value.toInt(), WireUtils.readVarintBuffer(buffer.duplicate()))
            assertEquals(value.toInt(), WireUtils.readVarint(ByteArrayInputStream(buffer.array())))
        }
        // 300 = 2 * 128 + 44. The low seven bits, 44 (0x2C), with the continuation bit set give
        // 0xAC, followed by 2.
        assertArrayEquals(bytes(0xAC, 0x02), ByteBuffer.allocate(2).also { WireUtils.writeVarintBuffer(it, 300) }.array())
        assertEquals(300.toShort(), WireUtils.readVarintShort(ByteArrayInputStream(bytes(0xAC, 0x02))))
    }

    @Test
    fun overLongVarintsAreRejected() {
        // Five continuation bytes before the final byte exceed the accepted length.
        val overLong = bytes(0x80, 0x80, 0x80, 0x80, 0x80, 0x01)
        assertThrows(IllegalStateException::class.java) { WireUtils.readVarintBuffer(ByteBuffer.wrap(overLong)) }
        // The stream reader reports the same input as -1 instead of throwing.
        assertEquals(-1, WireUtils.readVarint(ByteArrayInputStream(overLong)))
    }

    @Test
    fun protocolFramesAreLengthPrefixedLinesInOrder() {
        val frames = WireUtils.encodeProtocols(Protocol("/multistream/1.0.0", true), Protocol("/ipfs/kad/1.0.0", true))
        assertEquals(2, frames.size)
        val first = frames[0]
        // The prefix counts the newline: 18 characters plus one gives 19.
        assertEquals(19, WireUtils.readVarintBuffer(first))
        assertEquals("/multistream/1.0.0\n", String(ByteArray(first.remaining()).also { first.get(it) }))
        // Each frame's backing array holds only that frame: a length of 16 for 15 characters plus
        // a newline.
        assertArrayEquals(byteArrayOf(16) + "/ipfs/kad/1.0.0\n".toByteArray(), frames[1].array())
    }

    @Test
    fun concatBytesJoinsInOrderAndChecksTheSizeLimit() {
        assertArrayEquals(bytes(1, 2, 3), WireUtils.concatBytes(bytes(1), bytes(), bytes(2, 3)))
        val big = ByteArray(Int.MAX_VALUE / 2 + 1)
        // The two lengths sum to Int.MAX_VALUE + 1, more than one array can hold, so the join is
        // refused.
        assertThrows(IllegalStateException::class.java) { WireUtils.concatBytes(big, big) }
    }
}
