/*
 * Holds a peer identity with a raw IP address and port, and turns the pair into a compact byte
 * form that toUri puts, Base64-encoded, in the user-info part of a pns URI whose host comes from
 * the peer identity. toBytes drives the private writers in a fixed order: a varint address-family
 * code, the raw address, a varint port code, then the port as two big-endian bytes. equals and
 * hashCode both use the peer id, the address contents and the port, so instances work as hash
 * keys.
 */
package app.peer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Base64;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class PeerAddr {
    private final PeerIdentity peerId;

    /**
     * Stored as passed and returned as is by getAddress, so changing the array later changes
     * equals, hashCode and toBytes.
     */
    private final byte[] address;
    private final int port;
    public PeerAddr(PeerIdentity peerId, byte[] address, int port) {
        Intrinsics.checkNotNullParameter(peerId, "peerId");
        Intrinsics.checkNotNullParameter(address, "address");
        this.peerId = peerId;
        this.address = address;
        this.port = port;
    }

    private final void writePort(int port, OutputStream output) throws IOException {
        // Writes the low 16 bits big-endian and drops any higher bits; e.g. port 4001 (0x0FA1)
        // becomes 0x0F, 0xA1.
        output.write(new byte[]{(byte) (port >> 8), (byte) port});
    }

    private final void writeBytes(byte[] bytes, OutputStream output) throws IOException {
        output.write(bytes);
    }

    private final void writeVarint(int value, OutputStream output) throws IOException {
        // Sizes the buffer from the bit length: 4 gives (38-29)/7 = 1 byte, 41 gives (38-26)/7 =
        // 1, and 273 gives (38-23)/7 = 2, which matches the bytes encodeVarint fills.
        byte[] bytes = new byte[(38 - Integer.numberOfLeadingZeros(value)) / 7];
        this.encodeVarint(bytes, value);
        output.write(bytes);
    }

    // unsigned varint: 7 bits per byte, high bit marks continuation
    private final void encodeVarint(byte[] buffer, long value) {
        int index = 0;
        long rest = value;
        for (; rest >= 0x80; rest >>= 7) {
            buffer[index++] = (byte) (rest | 0x80);
        }
        // The last group has its high bit clear; e.g. 273 becomes 0x91 then 0x02.
        buffer[index] = (byte) rest;
    }

    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] bytes;
        try {
            // address-family code, address, port code and port
            if (InetAddress.getByAddress(this.address) instanceof Inet4Address) {
                this.writeVarint(4, output);
            } else {
                this.writeVarint(41, output);
            }

            this.writeBytes(this.address, output);
            this.writeVarint(273, output);
            this.writePort(this.port, output);
            bytes = output.toByteArray();
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                // Closes the stream and rethrows the original error; closing a
                // ByteArrayOutputStream has no effect, so both close calls only follow the
                // close-on-exit pattern.
                CloseableKt.closeFinally(output, e);
            }
        }
        CloseableKt.closeFinally(output, null);
        return bytes;
    }

    public final byte[] getAddress() {
        return this.address;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && Intrinsics.areEqual(this.getClass(), other.getClass())) {
            PeerAddr peerAddr = (PeerAddr) other;
            return this.port == peerAddr.port && Intrinsics.areEqual(this.peerId, peerAddr.peerId) && Arrays.equals(this.address, peerAddr.address);
        } else {
            return false;
        }
    }

    public final PeerIdentity getPeerId() {
        return this.peerId;
    }

    public final int getPort() {
        return this.port;
    }

    public int hashCode() {
        return (this.peerId.hashCode() * 31 + Arrays.hashCode(this.address)) * 31 + this.port;
    }

    public final URI toUri() {
        try {
            // The multi-argument URI constructor quotes any character not legal in user info, and
            // port -1 leaves the port out.
            return new URI(ProtocolScheme.PNS.getSchemeName(), Base64.getEncoder().encodeToString(this.toBytes()), this.peerId.toHost(), -1, null, null, null);
        } catch (Throwable e) {
            // Rethrows the IOException from toBytes or a URISyntaxException without wrapping,
            // which is why toUri declares no throws clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * The pns link of the peer's id alone (no address): a peer that has only this link finds the
     * peer through the DHT and a relay.
     */
    public final URI link() {
        return URI.create(ProtocolScheme.PNS.getSchemeName() + "://" + this.peerId.toHost());
    }

    public String toString() {
        return "Peeraddr(peerId=" + this.peerId + ", address=" + Arrays.toString(this.address) + ", port=" + this.port + ")";
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
