/*
 * Callback interface for stream consumers. Its Companion opens streams on a Connection with one of
 * two StreamHandler factories: awaitStream attaches a RequestResponse handler, and awaitStreamFor
 * wraps the given requester in an AlpnRequester.
 */
package quic;

import kotlin.jvm.internal.Intrinsics;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * A simpler interface than [StreamHandler]: implementers only receive the data, finish, cancel and error callbacks of a stream.
 */
public interface StreamRequester {
    /**
     * Shared Companion instance, reachable through the interface itself.
     */
    Companion COMPANION = Companion.INSTANCE;

    void onData(Stream stream, byte[] data) throws Exception;
    void onCancel(Stream stream);
    void onFinish(Stream stream);
    void onError(Throwable throwable);

    /**
     * Handler that takes no stream data: complete and cancel do nothing, receive throws, and
     * isRequestResponse returns true.
     */
    public static final class RequestResponse implements StreamHandler {
        private final Stream stream;

        public String toString() {
            return "RequestResponse(stream=" + this.stream + ")";
        }

        public int hashCode() {
            return this.stream.hashCode();
        }

        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof RequestResponse) {
                    RequestResponse that = (RequestResponse) other;
                    if (Intrinsics.areEqual(this.stream, that.stream)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public RequestResponse(Stream stream) {
            this.stream = stream;
        }

        @Override
        public void complete() {
        }

        @Override
        public void receive(ByteBuffer data) {
            throw new IllegalStateException("should never be invoked");
        }

        @Override
        public boolean isRequestResponse() {
            return true;
        }

        @Override
        public void cancel() {
        }
    }

    public static final class Companion {
        static final Companion INSTANCE = new Companion();

        /**
         * Each stream gets a fresh RequesterState, so no StreamState is shared between streams of
         * the same requester.
         */
        private static final StreamHandler newStreamHandler(final StreamRequester requester, Stream stream) {
            return new AlpnRequester(stream, requester, new AlpnRequester.RequesterState(requester));
        }

        private static final StreamHandler newRequestResponse(Stream stream) {
            return new RequestResponse(stream);
        }

        /**
         * Both await methods pass true as openStream's second argument and differ only in the
         * handler built for the stream that openStream supplies.
         */
        public final Stream awaitStream(Connection connection) throws InterruptedException, TimeoutException {
            return connection.openStream(stream -> newRequestResponse(stream), true);
        }

        public final Stream awaitStreamFor(Connection connection, final StreamRequester requester) throws InterruptedException, TimeoutException {
            return connection.openStream(stream -> newStreamHandler(requester, stream), true);
        }

        private Companion() {
        }
    }
}
