package app.peer

import org.bouncycastle.asn1.ASN1Object
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.DERSequence
import java.security.PrivateKey
import java.security.cert.X509Certificate

/** The TLS certificate of a peer and its private key. */
class TlsCredentials(private val certificate: X509Certificate, private val privateKey: PrivateKey) {

    fun certificate() = certificate

    fun privateKey() = privateKey

    /** The certificate extension that binds the TLS key to the peer id: a SEQUENCE of the encoded public key and its signature. */
    class Extension(private val publicKey: ByteArray, private val signature: ByteArray) : ASN1Object() {
        override fun toASN1Primitive(): ASN1Primitive = DERSequence(arrayOf(DEROctetString(publicKey), DEROctetString(signature)))
    }
}
