/*
 * Implements a protocol handler for streams that must carry no payload. handle accepts only empty
 * data and throws an Exception for anything else, with the received bytes decoded as UTF-8 in its
 * message, while the open, close and reset callbacks only check that the stream is not null.
 */
package app.peer;

import kotlin.jvm.internal.Intrinsics;

import quic.Stream;

import kotlin.text.Charsets;

public final class NoDataHandler implements ProtocolHandler {

    @Override
    public void handle(Stream stream, byte[] data) throws Exception {
        Intrinsics.checkNotNullParameter(stream, "stream");
        Intrinsics.checkNotNullParameter(data, "data");
        if (!(data.length == 0)) {
            throw new Exception("not expected data received for multistream " + new String(data, Charsets.UTF_8));
        }
    }

    @Override
    public void handleOpened(Stream stream) {
        Intrinsics.checkNotNullParameter(stream, "stream");
    }

    @Override
    public void handleClosed(Stream stream) {
        Intrinsics.checkNotNullParameter(stream, "stream");
    }

    @Override
    public void handleReset(Stream stream) {
        Intrinsics.checkNotNullParameter(stream, "stream");
    }
}
