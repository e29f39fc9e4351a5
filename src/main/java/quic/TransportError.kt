/*
 * Adds an optional alert to a base error code: CRYPTO_ERROR with alert 0x28 gives 0x128, and with
 * the default alert 0 the code is just the enum value.
 */
package quic

/**
 * The error code a CONNECTION_CLOSE frame carries. A TLS alert is sent as CRYPTO_ERROR plus the
 * alert's number.
 */
class TransportError @JvmOverloads constructor(private val errorCode: ErrorCode, private val alert: Int = 0) {

    fun code(): Long = errorCode.value + alert

    enum class ErrorCode(val value: Long) {
        NO_ERROR(0), PROTOCOL_VIOLATION(0x0a), CRYPTO_ERROR(0x100)
    }
}
