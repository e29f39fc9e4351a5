/*
 * Collects static helpers for the wire format: array concatenation, unsigned varints read from
 * streams and buffers and written to buffers, length-prefixed framing of protobuf messages,
 * protocol select messages, and a random free-port probe. Each encoder sizes its buffer with
 * varintSize before writeVarintBuffer fills it, and rewinds it before returning, so callers read
 * from position zero. encodeWithProtocols emits one select message per protocol, in argument
 * order, followed by the framed message.
 */
package app.peer;

import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;

public abstract class WireUtils {
    public static final byte[] concatBytes(byte[]... chunks) {
        Intrinsics.checkNotNullParameter(chunks, "chunks");
        int size = 0;

        for (byte[] chunk : chunks) {
            // Checks before adding so the running total cannot overflow int; e.g. chunks of 2 and
            // 3 bytes give a 5-byte array.
            if (size > Integer.MAX_VALUE - chunk.length)
                throw new IllegalStateException("exceeded size limit");
            size += chunk.length;
        }

        byte[] arr = new byte[size];
        int offSet = 0;

        for (byte[] chunk : chunks) {
            System.arraycopy(chunk, 0, arr, offSet, chunk.length);
            offSet += chunk.length;
        }

        return arr;
    }

    public static final int[] concatInts(int[]... arrays) {
        Intrinsics.checkNotNullParameter(arrays, "arrays");
        int size = 0;

        for (int[] i : arrays) {
            size += i.length;
        }

        int[] arr = new int[size];
        int offSet = 0;

        for (int[] i : arrays) {
            System.arraycopy(i, 0, arr, offSet, i.length);
            offSet += i.length;
        }

        return arr;
    }

    /**
     * Both this method and checkThrowable only check that the argument is not null.
     */
    public static final void checkMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
    }

    public static final void checkThrowable(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "throwable");
    }

    public static final ByteBuffer encodeMessage(MessageLite message) {
        Intrinsics.checkNotNullParameter(message, "message");
        return encodeLengthPrefixed(message.toByteArray());
    }

    // varint length prefix followed by the data
    public static final ByteBuffer encodeLengthPrefixed(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // E.g. 300 bytes of data need varintSize(300) = 2 prefix bytes, 0xAC 0x02, so the buffer
        // holds 302 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(varintSize(data.length) + data.length);
        writeVarintBuffer(buffer, data.length);
        buffer.put(data);
        ((Buffer) buffer).rewind();
        return buffer;
    }

    public static final ByteBuffer[] encodeWithProtocols(MessageLite message, Protocol... protocols) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        List list = new ArrayList();

        for (Protocol protocol : protocols) {
            list.add(encodeProtocol(protocol));
        }

        list.add(encodeMessage(message));
        return (ByteBuffer[]) list.toArray(new ByteBuffer[0]);
    }

    // varint length, protocol name and a trailing newline
    private static final ByteBuffer encodeProtocol(Protocol protocol) {
        String protocolName = protocol.getProtocolName();
        byte[] selectMessage = protocolName.getBytes(StandardCharsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(selectMessage, "getBytes(...)");
        // The length counts the trailing newline; e.g. the name ab gives 0x03, a, b, 0x0A.
        int totalLength = selectMessage.length + 1;
        ByteBuffer buffer = ByteBuffer.allocate(varintSize(totalLength) + totalLength);
        writeVarintBuffer(buffer, totalLength);
        buffer.put(selectMessage);
        buffer.put((byte) 10);
        ((Buffer) buffer).rewind();
        return buffer;
    }

    public static final ByteBuffer[] encodeProtocols(Protocol... protocols) {
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        List list = new ArrayList();

        for (Protocol protocol : protocols) {
            list.add(encodeProtocol(protocol));
        }

        return (ByteBuffer[]) list.toArray(new ByteBuffer[0]);
    }

    private static final boolean isPortFree(int port) {
        try {
            ServerSocket socket = new ServerSocket(port);
            socket.close();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static final int randomFreePort() {
        // nextInt excludes its upper bound, so ports range from 4001 to 65534; a port that fails
        // the bind test triggers another random draw through recursion.
        int newPort = ThreadLocalRandom.current().nextInt(4001, 65535);
        return !isPortFree(newPort) ? randomFreePort() : newPort;
    }


    public static final short readVarintShort(InputStream inputStream) throws IOException {
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        short result = 0;
        int read = 0;
        int readByte;

        do {
            readByte = inputStream.read();
            int value = readByte & 127;
            // Each 7-bit group lands 7 bits higher; e.g. 0xAC 0x02 gives 44 | (2 << 7) = 300, and
            // the cast keeps only the low 16 bits.
            result = (short) (result | (value << 7 * read++));

        } while ((readByte & 128) == 128 && read < 5);

        // A fifth byte that still has its high bit set yields -1; at end of stream read() returns
        // -1, whose high bit is set, so the loop reads up to five times and also returns -1.
        return (readByte & 128) == 128 ? (short) -1 : result;
    }

    public static final int readVarint(InputStream inputStream) throws IOException {
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        int result = 0;
        int read = 0;
        int readByte;

        do {
            readByte = inputStream.read();
            int value = readByte & 127;
            result |= value << 7 * read++;


        } while ((readByte & 128) == 128 && read < 5);

        // Returns -1 for a sequence still continuing after five bytes, which includes reads past
        // end of stream.
        return (readByte & 128) == 128 ? -1 : result;
    }

    public static final int readVarintBuffer(ByteBuffer buffer) {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        int result = 0;
        int read = 0;
        int readByte;

        do {
            // get returns a signed byte that widens with sign extension, e.g. 0xAC becomes -84,
            // yet masking with 127 and 128 still extracts the right bits; an empty buffer makes
            // get throw BufferUnderflowException.
            readByte = buffer.get();
            int value = readByte & 127;
            result |= value << 7 * read++;

        } while ((readByte & 128) == 128 && read < 5);

        // Unlike the stream readers, an over-long sequence throws instead of returning -1.
        if ((readByte & 128) == 128)
            throw new IllegalStateException("invalid unsigned variant sequence");
        return result;
    }

    public static final int varintSize(long value) {
        int size;
        long rest;

        // Counts 7-bit groups by shifting; e.g. 300 shifts to 2 and then 0, giving 2, and any
        // value from 0 to 127 gives 1.
        for (size = 0; (rest = value >> 7) != 0L; ++size)
            value = rest;
        return size + 1;
    }

    public static final void writeVarintBuffer(ByteBuffer buffer, long value) {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        long v = value;
        long rest;
        // The unsigned shift lets the loop reach zero; the buffer needs varintSize(value) bytes
        // remaining or put throws BufferOverflowException.
        while ((rest = v >>> 7) != 0L) {
            buffer.put((byte) (v & 127L | 128L));
            v = rest;
        }
        buffer.put((byte) (v & 127L));
    }

}
