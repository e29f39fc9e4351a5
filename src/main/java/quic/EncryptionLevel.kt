package quic

/**
 * The packet number spaces of a connection: Initial and Handshake packets carry the TLS
 * handshake, App packets (1-RTT) everything after it.
 */
enum class EncryptionLevel {
    Initial, Handshake, App;

    companion object {
        /** Every level in ordinal order, as the per-level arrays of LossRecovery are indexed. */
        fun all(): Iterable<EncryptionLevel> = entries
    }
}
