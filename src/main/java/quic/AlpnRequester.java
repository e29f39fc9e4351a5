/*
 * Adapts a stream to a StreamRequester. Incoming bytes go through a StreamState, whose
 * RequesterState subclass hands each non-empty frame to the requester's onData. Completion,
 * cancellation and failure each finish the state before calling the matching requester callback.
 */
package quic;

import kotlin.jvm.internal.Intrinsics;

import java.net.UnknownServiceException;
import java.nio.ByteBuffer;

/**
 *   A stream handler which passes the data received on a stream on to a [StreamRequester]
 */
public final class AlpnRequester implements StreamHandler {
    private final Stream stream;
    private final StreamRequester requester;
    private final StreamState streamState;

    @Override
    public void complete() {
        // Each of complete, cancel and fail finishes the state before the requester hears of it.
        this.streamState.finish();
        this.requester.onFinish(this.stream);
    }

    @Override
    public void receive(ByteBuffer data) {
        // Any exception from StreamState.receive pauses the stream and is reported through fail,
        // which also finishes the state. An UnknownServiceException gets a pause of 100 rather
        // than 500.
        try {
            StreamState.Companion.receive(this.streamState, this.stream, data);
        } catch (UnknownServiceException e) {
            this.stream.pause(100L);
            this.fail(e);
        } catch (Throwable e) {
            this.stream.pause(500L);
            this.fail(e);
        }

    }

    @Override
    public boolean isRequestResponse() {
        return false;
    }

    @Override
    public void cancel() {
        this.streamState.finish();
        this.requester.onCancel(this.stream);
    }


    public final void fail(Throwable throwable) {
        this.streamState.finish();
        this.requester.onError(throwable);
    }

    public String toString() {
        return "AlpnRequester(stream=" + this.stream + ", requester=" + this.requester + ", streamState=" + this.streamState + ")";
    }

    /**
     * Covers the same three fields that equals compares, in a fixed order.
     */
    public int hashCode() {
        return (this.stream.hashCode() * 31 + this.requester.hashCode()) * 31 + this.streamState.hashCode();
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof AlpnRequester) {
                AlpnRequester that = (AlpnRequester) other;
                if (Intrinsics.areEqual(this.stream, that.stream) && Intrinsics.areEqual(this.requester, that.requester) && Intrinsics.areEqual(this.streamState, that.streamState)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public AlpnRequester(Stream stream, StreamRequester requester, StreamState streamState) {
        this.stream = stream;
        this.requester = requester;
        this.streamState = streamState;
    }

    /**
     * Passes the contents of each non-empty frame on to the simpler [StreamRequester] interface
     */
    public static final class RequesterState extends StreamState {
        private final StreamRequester requester;

        @Override
        protected void onFrame(Stream stream, ByteBuffer frame) throws Exception {
            // Frames with no remaining bytes, or judged empty by isFrameEmpty, are skipped.
            // Otherwise the buffer's whole backing array goes to onData, so the buffer must be
            // array-backed.
            if (frame.hasRemaining()) {
                if (!StreamState.Companion.isFrameEmpty(frame)) {
                    byte[] data = frame.array();
                    this.requester.onData(stream, data);
                }
            }

        }

        public RequesterState(StreamRequester requester) {
            super();
            this.requester = requester;
        }
    }
}
