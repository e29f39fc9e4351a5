/*
 * Static builders that encode each outgoing frame as a type byte followed by fields written with
 * FrameCodec's variable-length writers. Each buffer is sized in advance from varIntSize so that it
 * is filled exactly. createAckFrame turns an ascending list of packet numbers into ranges, and
 * streamFrameSize is shared with createStreamFrame for sizing. isAckEliciting classifies a built
 * frame by its type, and the ping frame is built once and shared.
 */
package quic;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 *   Helper class for building frames
 */
public abstract class FrameFactory {
    /**
     * packets must be sorted ascending with no nulls; walking from the end makes the highest run
     * the first range. An empty array leaves largest and smallest at 0, giving a frame that names
     * packet 0 with no extra ranges.
     */
    public static final Frame createAckFrame(final Long[] packets, final int delay) {
        final List<byte[]> ranges = new ArrayList<>();
        long largest = 0;
        long smallest = 0;
        long lastSmallest = 0;
        int rangeLengths = 0;
        int pos = 0;
        // Example with [1, 2, 3, 7, 8, 10]: the first run is 10 alone, so largest is 10 and the
        // first range is 0. The run 8 down to 7 gives gap 10 - 8 - 2 = 0 and length 1. The run 3
        // down to 1 gives gap 7 - 3 - 2 = 2 and length 2, so there are two extra ranges.
        for (int i = packets.length - 1; i >= 0; i -= 1) {
            long largestPacket = packets[i];
            long smallestPacket = largestPacket;

            // extend the range while the preceding packet numbers are consecutive
            boolean next = true;
            while (next) {
                if ((i - 1 >= 0) && packets[i - 1] == (smallestPacket - 1)) {
                    // The pre-decrement consumes the joined packet, so the outer loop resumes
                    // below the run.
                    smallestPacket = packets[--i];
                } else {
                    next = false;
                }
            }

            if (pos == 0) {
                // initiate the first range
                largest = largestPacket;
                smallest = smallestPacket;
            } else {
                // The gap is the count of missing numbers between runs minus one: between 7 and 3
                // lie 4, 5 and 6, giving 2.
                int gap = (int) (lastSmallest - largestPacket - 2);
                long ackRangeLength = largestPacket - smallestPacket;
                ByteBuffer buffer = ByteBuffer.allocate(FrameCodec.INSTANCE.varIntSize(gap) + FrameCodec.INSTANCE.varIntSize(ackRangeLength));
                FrameCodec.INSTANCE.writeVarInt(gap, buffer);
                FrameCodec.INSTANCE.writeVarLong(ackRangeLength, buffer);
                byte[] array = buffer.array();
                // rangeLengths sums the encoded extra ranges so that the final buffer can be sized
                // before anything is written.
                rangeLengths += array.length;
                ranges.add(array);
            }

            lastSmallest = smallestPacket;
            pos += 1;
        }
        // Milliseconds times 1000 over 8, so a 5 ms delay is written as 625.
        long ackDelay8us = delay * 1000L / 8;
        long firstAckRange = largest - smallest;

        int ackRangeCount = ranges.size();
        ByteBuffer buffer = ByteBuffer.allocate(1 + FrameCodec.INSTANCE.varIntSize(largest) + FrameCodec.INSTANCE.varIntSize(ackDelay8us) +
                FrameCodec.INSTANCE.varIntSize(ackRangeCount) + FrameCodec.INSTANCE.varIntSize(firstAckRange) + rangeLengths);
        buffer.put((byte) 2);
        FrameCodec.INSTANCE.writeVarLong(largest, buffer);
        FrameCodec.INSTANCE.writeVarLong(ackDelay8us, buffer);
        FrameCodec.INSTANCE.writeVarInt(ackRangeCount, buffer);
        FrameCodec.INSTANCE.writeVarLong(firstAckRange, buffer);
        for (byte[] range : ranges) {
            buffer.put(range);
        }
        return new Frame(FrameType.AckFrame, buffer.array());
    }

    /**
     * Built once at class load; getPingFrame hands out this same instance on every call.
     */
    private static final Frame pingFrame = createPingFrame();

    public static final Frame createConnectionCloseFrame(final TransportError transportError) {
        long error = transportError.code();
        // Type byte and error code, then two zero varints for the frame type and the reason
        // length.
        ByteBuffer buffer = ByteBuffer.allocate(1 + FrameCodec.INSTANCE.varIntSize(error) + 2 * FrameCodec.INSTANCE.varIntSize(0L));
        buffer.put((byte) 28);
        FrameCodec.INSTANCE.writeVarLong(error, buffer);
        FrameCodec.INSTANCE.writeVarInt(0, buffer); // for type int right now always 0
        FrameCodec.INSTANCE.writeVarInt(0, buffer); // always empty reason phrase
        return new Frame(FrameType.ConnectionCloseFrame, buffer.array());
    }

    // default-argument bridge: bit 0 of mask replaces the error with NO_ERROR
    public static Frame createConnectionCloseFrame$default(TransportError transportError, int mask, Object marker) {
        return createConnectionCloseFrame((mask & 1) != 0 ? new TransportError(TransportError.ErrorCode.NO_ERROR) : transportError);
    }

    /**
     * Offset, then payload length, then the payload bytes themselves.
     */
    public static final Frame createCryptoFrame(final long offset, final byte[] payload) {
        ByteBuffer buffer = ByteBuffer.allocate(1 + FrameCodec.INSTANCE.varIntSize(offset) + FrameCodec.INSTANCE.varIntSize(payload.length) + payload.length);
        buffer.put((byte) 6);
        FrameCodec.INSTANCE.writeVarLong(offset, buffer);
        FrameCodec.INSTANCE.writeVarInt(payload.length, buffer);
        buffer.put(payload);
        return new Frame(FrameType.CryptoFrame, buffer.array());
    }

    public static final Frame createDataBlockedFrame(final long limit) {
        ByteBuffer buffer = ByteBuffer.allocate(1 + FrameCodec.INSTANCE.varIntSize(limit));
        buffer.put((byte) 20);
        FrameCodec.INSTANCE.writeVarLong(limit, buffer);
        return new Frame(FrameType.DataBlockedFrame, buffer.array());
    }

    public static final Frame createMaxDataFrame(final long maxData) {
        ByteBuffer buffer = ByteBuffer.allocate(1 + FrameCodec.INSTANCE.varIntSize(maxData));
        buffer.put((byte) 16);
        FrameCodec.INSTANCE.writeVarLong(maxData, buffer);
        return new Frame(FrameType.MaxDataFrame, buffer.array());
    }

    public static final Frame createMaxStreamDataFrame(final int streamId, final long maxData) {
        ByteBuffer buffer = ByteBuffer.allocate(1 + FrameCodec.INSTANCE.varIntSize(streamId) + FrameCodec.INSTANCE.varIntSize(maxData));
        buffer.put((byte) 17);
        FrameCodec.INSTANCE.writeVarInt(streamId, buffer);
        FrameCodec.INSTANCE.writeVarLong(maxData, buffer);
        return new Frame(FrameType.MaxStreamDataFrame, buffer.array());
    }

    /**
     * The type byte is 18 when bidirectional and 19 otherwise; the rest of the layout is the same.
     */
    public static final Frame createMaxStreamsFrame(final long maxStreams, final boolean bidirectional) {
        ByteBuffer buffer = ByteBuffer.allocate(1 + FrameCodec.INSTANCE.varIntSize(maxStreams));
        buffer.put((byte) (bidirectional ? 18 : 19));
        FrameCodec.INSTANCE.writeVarLong(maxStreams, buffer);
        return new Frame(FrameType.MaxStreamsFrame, buffer.array());
    }

    private static final Random random = new SecureRandom();

    public static final Frame createNewConnectionIdFrame(final int sequence, final int retirePriorTo, final int connectionId) {
        byte[] token = new byte[16];
        // The token comes from the SecureRandom shared by all calls.
        random.nextBytes(token);
        // Layout: type, sequence, retirePriorTo, a one-byte id length of 4, the int connectionId
        // written big-endian as the four id bytes, then a 16-byte random token.
        ByteBuffer buffer = ByteBuffer.allocate(1 + FrameCodec.INSTANCE.varIntSize(sequence) + FrameCodec.INSTANCE.varIntSize(retirePriorTo) + 1 + 4 + 16);
        buffer.put((byte) 24);
        FrameCodec.INSTANCE.writeVarInt(sequence, buffer);
        FrameCodec.INSTANCE.writeVarInt(retirePriorTo, buffer);
        buffer.put((byte) 4)
                .putInt(connectionId)
                .put(token);
        return new Frame(FrameType.NewConnectionIdFrame, buffer.array());
    }

    /**
     * Only zero bytes, length of them; no separate type byte is written.
     */
    public static final Frame createPaddingFrame(final int length) {
        return new Frame(FrameType.PaddingFrame, new byte[length]);
    }

    public static final Frame createPathResponseFrame(final byte[] data) {
        // One type byte plus 8 data bytes. Longer data overflows the buffer, and shorter data
        // leaves trailing zeros.
        ByteBuffer buffer = ByteBuffer.allocate(9);
        buffer.put((byte) 27)
                .put(data);
        return new Frame(FrameType.PathResponseFrame, buffer.array());
    }

    public static final Frame getPingFrame() {
        return pingFrame;
    }

    private static final Frame createPingFrame() {
        ByteBuffer buffer = ByteBuffer.allocate(1);
        buffer.put((byte) 1);
        return new Frame(FrameType.PingFrame, buffer.array());
    }

    public static final Frame createResetStreamFrame(final int streamId, final long applicationError, final long finalSize) {
        ByteBuffer buffer = ByteBuffer.allocate(1 + FrameCodec.INSTANCE.varIntSize(streamId) + FrameCodec.INSTANCE.varIntSize(applicationError) + FrameCodec.INSTANCE.varIntSize(finalSize));
        buffer.put((byte) 4);
        FrameCodec.INSTANCE.writeVarInt(streamId, buffer);
        FrameCodec.INSTANCE.writeVarLong(applicationError, buffer);
        FrameCodec.INSTANCE.writeVarLong(finalSize, buffer);
        return new Frame(FrameType.ResetStreamFrame, buffer.array());
    }

    public static final Frame createRetireConnectionIdFrame(final int sequence) {
        ByteBuffer buffer = ByteBuffer.allocate(1 + FrameCodec.INSTANCE.varIntSize(sequence));
        buffer.put((byte) 25);
        FrameCodec.INSTANCE.writeVarInt(sequence, buffer);
        return new Frame(FrameType.RetireConnectionIdFrame, buffer.array());
    }

    public static final Frame createStreamDataBlockedFrame(final int streamId, final long maxSize) {
        ByteBuffer buffer = ByteBuffer.allocate(1 + FrameCodec.INSTANCE.varIntSize(streamId) + FrameCodec.INSTANCE.varIntSize(maxSize));
        buffer.put((byte) 21);
        FrameCodec.INSTANCE.writeVarInt(streamId, buffer);
        FrameCodec.INSTANCE.writeVarLong(maxSize, buffer);
        return new Frame(FrameType.StreamDataBlockedFrame, buffer.array());
    }

    public static final Frame createStreamFrame(final int streamId, final long offset, final byte[] appData, final boolean isFinal) {
        ByteBuffer buffer = ByteBuffer.allocate(streamFrameSize(streamId, offset, appData.length));
        byte type = (byte) 14;
        // Bit 0 of the type byte marks the final frame. Offset and length are always written, even
        // when the offset is 0.
        buffer.put(isFinal ? (byte) (type | 1) : type);
        FrameCodec.INSTANCE.writeVarInt(streamId, buffer);
        FrameCodec.INSTANCE.writeVarLong(offset, buffer);
        FrameCodec.INSTANCE.writeVarInt(appData.length, buffer);
        buffer.put(appData);
        return new Frame(FrameType.StreamFrame, buffer.array());
    }

    /**
     * Must match the writes in createStreamFrame, which sizes its buffer from this value and would
     * overflow if they differed.
     */
    public static final int streamFrameSize(final int streamId, final long offset, final int appDataLength) {
        return 1 + FrameCodec.INSTANCE.varIntSize(streamId) + FrameCodec.INSTANCE.varIntSize(offset) + FrameCodec.INSTANCE.varIntSize(appDataLength) + appDataLength;
    }

    /**
     * Only ACK, padding and connection-close frames count as not ack-eliciting; every other type
     * does.
     */
    public static final boolean isAckEliciting(Frame frame) {
        boolean result = true;
        switch (frame.getType()) {
            case AckFrame:
            case PaddingFrame:
            case ConnectionCloseFrame:
                result = false;
                break;
            default:
                break;
        }
        return result;
    }
}
