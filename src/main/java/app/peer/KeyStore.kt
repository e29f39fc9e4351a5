package app.peer

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec

/**
 * The peer's Ed25519 key pair, as its encoded forms (PKCS#8 private key, X.509 public key) so
 * that the caller can keep it across starts.
 */
class KeyStore(val privateKey: ByteArray, val publicKey: ByteArray) {

    private val signingKey = KeyFactory.getInstance("Ed25519").generatePrivate(PKCS8EncodedKeySpec(privateKey))

    /** The last 32 bytes of the X.509 form are the raw public key. */
    fun identity() = PeerIdentity(publicKey.copyOfRange(publicKey.size - 32, publicKey.size))

    fun peerId() = identity()

    fun sign(data: ByteArray): ByteArray = Signature.getInstance("Ed25519").run {
        initSign(signingKey)
        update(data)
        sign()
    }
}

fun KeyStore.generateSelfSignedCert(): TlsCredentials = generateSelfSignedCert(this)
