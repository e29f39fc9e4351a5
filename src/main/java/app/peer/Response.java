/*
 * Pairs a short status code with a ByteBuffer body; getBodyBytes copies the body out and rewinds
 * it so the buffer can be read again. equals and hashCode follow ByteBuffer's own rules, which
 * look at the remaining bytes from position to limit.
 */
package app.peer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

public final class Response {

    private final short status;
    private final ByteBuffer body;

    public Response(short status, ByteBuffer body) {
        Intrinsics.checkNotNullParameter(body, "body");
        this.status = status;
        this.body = body;
    }

    public final byte[] getBodyBytes() {
        // Reads limit() bytes from the current position, so the body must sit at position zero or
        // get throws BufferUnderflowException; the rewind afterwards restores position zero so
        // repeated calls return the same bytes.
        byte[] bytes = new byte[this.body.limit()];
        this.body.get(bytes);
        ((Buffer) this.body).rewind();
        return bytes;
    }

    public final ByteBuffer getBody() {
        return this.body;
    }

    public final short getStatus() {
        return this.status;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Response)) {
            return false;
        } else {
            Response response = (Response) other;
            if (this.status != response.status) {
                return false;
            } else if (!Intrinsics.areEqual(this.body, response.body)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public int hashCode() {
        return Short.hashCode(this.status) * 31 + this.body.hashCode();
    }

    public String toString() {
        return "Response(status=" + this.status + ", body=" + this.body + ")";
    }
}
