/*
 * Checks the QUIC packet layer against the RFC test vectors named in each comment. It covers
 * initial key derivation, the header protection mask, opening a protected server Initial, and
 * Retry integrity. It also covers packet number shortening and recovery, varint bytes, and ACK and
 * STREAM frames built and then parsed back.
 */
package quic

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.ByteBuffer

/** Packet protection (RFC 9001 appendix A), packet numbers and varints (RFC 9000 appendix A), frames. */
class PacketLayerTest {
    /**
     * Converts text to bytes through the protector's own helper; the overload below turns bytes
     * back into lowercase hex for comparison.
     */
    private fun hex(text: String) = PacketProtector.hex(text)
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    /**
     * The destination connection id from which both sides' initial keys are derived.
     */
    private val dcid = hex("8394c8f03e515708")

    @Test
    fun initialKeysAndPacketProtectionMatchRfc9001() {
        val initial = PacketProtector.initialSecret(dcid)
        // Expanding the initial secret with the client label gives the client secret, from which
        // Keys derives the key, iv and header protection key.
        val client = PacketProtector.Keys(PacketProtector.expandLabel(initial, "client in", 32))
        assertEquals("1f369613dd76d5467730efcbe3b1a22d", hex(client.key))
        assertEquals("fa044b2f42a3fd3b46fb255c", hex(client.iv))
        assertEquals("9f50449e04a0e810283a1e9933adedd2", hex(client.hp))
        // A.2: the header protection mask of the client's sample (16 bytes from 4 after the number)
        assertEquals("437b9aec36", hex(client.mask(ByteArray(22) + hex("d1b1c98dd7689fb8ec11d242b123dc9b"), 18)))

        // A.3: the server's Initial opens with the server keys, packet number 1 under its protection
        val server = PacketProtector.Keys(PacketProtector.expandLabel(initial, "server in", 32))
        val packet = hex("cf000000010008f067a5502a4262b5004075c0d95a482cd0991cd25b0aac406a5816b6394100f37a1c69797554" +
                "780bb38cc5a99f5ede4cf73c3ec2493a1839b3dbcba3f6ea46c5b7684df3548e7ddeb9c3bf9c73cc3f3bded74b" +
                "562bfb19fb84022f8ef4cdd93795d77d06edbb7aaf2f58891850abbdca3d20398c276456cbc42158407dd074ee")
        // 18 is where the packet number starts in this header. Opening a copy keeps the original
        // intact for the altered-byte check.
        val (number, payload) = server.open(packet.copyOf(), 18, -1)!!
        assertEquals(1L, number)
        assertEquals("02000000000600405a020000560303eefce7f7b37ba1d1632e96677825ddf73988cfc79825df566dc5430b9a04" +
                "5a1200130100002e00330024001d00209d3c940d89690b84d08a60993c144eca684d1081287c834d5311bcf32b" +
                "b9da1a002b00020304", hex(payload))
        // The decrypted payload parses as an ACK frame followed by a CRYPTO frame.
        val frames = ReceivedFrame.parse(ByteBuffer.wrap(payload))
        assertArrayEquals(longArrayOf(0, 0), (frames[0] as ReceivedFrame.AckFrame).ranges)
        assertEquals(90, (frames[1] as ReceivedFrame.CryptoFrame).data.size)
        // a changed byte fails the AEAD tag
        assertNull(server.open(packet.copyOf().also { it[40] = (it[40] + 1).toByte() }, 18, -1))

        // A.4: the Retry answering the client's Initial carries a valid integrity tag
        assertTrue(PacketProtector.retryValid(hex("ff000000010008f067a5502a4262b5746f6b656e04a265ba2eff4d829058fb3f0f2496ba"), dcid))
    }

    @Test
    fun packetNumbersAreShortenedAndRecovered() {
        // Full number 0xac5c02 against acknowledged 0xabe8b3 leaves 29519 unacknowledged; twice
        // that needs 16 bits, so two bytes.
        assertEquals(2, Packet.numberLength(0xac5c02, 0xabe8b3))
        // 0xace8fe is 65611 ahead of 0xabe8b3; twice that needs 17 bits, so three bytes.
        assertEquals(3, Packet.numberLength(0xace8fe, 0xabe8b3))
        // With nothing acknowledged yet, one byte is enough for packet 0.
        assertEquals(1, Packet.numberLength(0, -1))
        // The expected number is 0xa82f30eb. Its upper bits joined with 0x9b32 give 0xa82f9b32,
        // which lies within half of the 16-bit window, so it is kept.
        assertEquals(0xa82f9b32, Packet.decodeNumber(0xa82f30ea, 0x9b32, 16))
        // The expected number is 256. Its upper bits joined with 0x00 give 256, just past 255,
        // because the low byte wraps.
        assertEquals(256L, Packet.decodeNumber(255, 0x00, 8))
    }

    @Test
    fun varintsAndAckFramesHaveTheirKnownBytes() {
        // The values use the 8, 4, 2 and 1 byte forms; the two top bits of the first byte give the
        // length.
        for ((value, bytes) in listOf(151288809941952652L to "c2197c5eff14e88c", 494878333L to "9d7f3e7d", 15293L to "7bbd", 37L to "25")) {
            val buffer = ByteBuffer.allocate(FrameCodec.varIntSize(value))
            FrameCodec.writeVarLong(value, buffer)
            assertEquals(bytes, hex(buffer.array()))
            assertEquals(value, FrameCodec.readVarLong(ByteBuffer.wrap(hex(bytes))))
        }
        // The same 37 in the two-byte form reads back unchanged, so the reader accepts non-minimal
        // encodings.
        assertEquals(37L, FrameCodec.readVarLong(ByteBuffer.wrap(hex("4025"))))

        // largest 10, delay 25 ms (3125 units of 8 us), 2 ranges: first 0, then gap 0 length 1, gap 2 length 2
        val ack = FrameFactory.createAckFrame(arrayOf(1L, 2, 3, 7, 8, 10), 25)
        assertEquals("020a4c350200000102" + "02", hex(ack.bytes))
        val parsed = ReceivedFrame.parse(ByteBuffer.wrap(ack.bytes)).single() as ReceivedFrame.AckFrame
        // The received numbers form the runs 10, 7 to 8 and 1 to 3; the parsed ranges are those
        // runs as high, low pairs, largest first.
        assertArrayEquals(longArrayOf(10, 10, 8, 7, 3, 1), parsed.ranges)
        assertEquals(25, parsed.delay)

        val stream = ReceivedFrame.parse(ByteBuffer.wrap(FrameFactory.createStreamFrame(4, 300, byteArrayOf(7), true).bytes))
                .single() as ReceivedFrame.StreamFrame
        // Stream id 4, offset 300, one byte of data and the fin flag all survive the round trip.
        assertEquals(listOf(4, 300L, 1, true), listOf(stream.streamId, stream.offset, stream.data.size, stream.fin))
    }
}
