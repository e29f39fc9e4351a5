package app.peer;

import quic.Stream;

/**
 * Handles the streams of one protocol.
 */
public interface ProtocolHandler {
    void handle(Stream stream, byte[] data) throws Exception;

    void handleOpened(Stream stream);

    void handleClosed(Stream stream);

    void handleReset(Stream stream);
}
