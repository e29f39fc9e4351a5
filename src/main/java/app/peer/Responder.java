/*
 * Routes stream events to the handler registered for a protocol. respond and the three notify
 * methods each look the protocol up in the shared ProtocolHandlers map, then either call the
 * matching handler method or, when no handler is registered, reset the stream with code 100.
 * Lookup uses Protocol.equals, so the name and the enabled flag must both match, and exceptions
 * thrown by handle propagate to the caller.
 */
package app.peer;

import kotlin.jvm.internal.Intrinsics;

import quic.Stream;

public final class Responder {
    /**
     * Held by reference, so handlers added to or removed from this map after construction affect
     * later lookups.
     */
    private final ProtocolHandlers protocols;


    public Responder(ProtocolHandlers protocols) {
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        this.protocols = protocols;
    }

    public final void respond(Stream stream, Protocol protocol, byte[] data) throws Exception {
        Intrinsics.checkNotNullParameter(stream, "stream");
        Intrinsics.checkNotNullParameter(protocol, "protocol");
        Intrinsics.checkNotNullParameter(data, "data");
        ProtocolHandler handler = this.protocols.get(protocol);
        // A missing handler is answered with a stream reset instead of an exception, so the caller
        // returns normally.
        if (handler == null)
            stream.resetStream(100L);
        else handler.handle(stream, data);
    }


    public final void notifyOpened(Stream stream, Protocol protocol) {
        Intrinsics.checkNotNullParameter(stream, "stream");
        Intrinsics.checkNotNullParameter(protocol, "protocol");
        ProtocolHandler handler = this.protocols.get(protocol);
        if (handler == null)
            stream.resetStream(100L);
        else handler.handleOpened(stream);
    }


    public final void notifyClosed(Stream stream, Protocol protocol) {
        Intrinsics.checkNotNullParameter(stream, "stream");
        Intrinsics.checkNotNullParameter(protocol, "protocol");
        ProtocolHandler handler = this.protocols.get(protocol);
        if (handler == null)
            stream.resetStream(100L);
        else handler.handleClosed(stream);
    }


    public final void notifyReset(Stream stream, Protocol protocol) {
        Intrinsics.checkNotNullParameter(stream, "stream");
        Intrinsics.checkNotNullParameter(protocol, "protocol");
        ProtocolHandler handler = this.protocols.get(protocol);
        if (handler == null)
            stream.resetStream(100L);
        else handler.handleReset(stream);
    }





    /**
     * Equality depends only on the contents of the handler map.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Responder)) {
            return false;
        } else {
            Responder responder = (Responder) other;
            if (!Intrinsics.areEqual(this.protocols, responder.protocols)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public int hashCode() {
        return this.protocols.hashCode();
    }

    public String toString() {
        return "Responder(protocols=" + this.protocols + ")";
    }
}
