package quic

import app.peer.emptyCerts
import app.peer.getExtensionOid
import app.peer.peerIdFromCert
import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.ASN1Sequence
import java.security.KeyFactory
import java.security.Signature
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.security.spec.X509EncodedKeySpec
import javax.net.ssl.X509TrustManager

/**
 * Trusts a peer's self-signed certificate when its libp2p extension holds an identity key that
 * signed the certificate's public key ("libp2p-tls-handshake:" and the encoded key). Which peer
 * id a connection expects is the connection's own check.
 */
class PeerTrustManager : X509TrustManager {

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) = check(chain)

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) = check(chain)

    override fun getAcceptedIssuers(): Array<X509Certificate> = emptyCerts

    private fun check(chain: Array<out X509Certificate>?) {
        val cert = chain?.singleOrNull() ?: throw CertificateException("one certificate expected")
        try {
            cert.checkValidity()
            val peerId = peerIdFromCert(cert)
            val extension = ASN1OctetString.getInstance(cert.getExtensionValue(getExtensionOid())).octets
            val signature = ASN1OctetString.getInstance(ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(extension)).getObjectAt(1)).octets
            val key = KeyFactory.getInstance("Ed25519").generatePublic(X509EncodedKeySpec(ed25519Prefix + peerId.toBytes()))
            val verifier = Signature.getInstance("Ed25519")
            verifier.initVerify(key)
            verifier.update("libp2p-tls-handshake:".toByteArray() + cert.publicKey.encoded)
            if (!verifier.verify(signature)) throw CertificateException("peer id signature does not verify")
        } catch (e: CertificateException) {
            throw e
        } catch (e: Exception) {
            throw CertificateException(e)
        }
    }

    companion object {
        /** The X.509 header of a raw Ed25519 public key. */
        private val ed25519Prefix = PacketProtector.hex("302a300506032b6570032100")
    }
}
