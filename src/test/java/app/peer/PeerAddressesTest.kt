/*
 * Covers the peer helpers: parsing and printing peer ids and pns URIs, and round-tripping IPv4 and
 * IPv6 addresses. It also covers ranking addresses by how public they are, reading the peer id out
 * of a certificate, and the distance between keys.
 */
package app.peer

import app.lite.newKeyStore
import com.google.protobuf.ByteString
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.cert.X509v3CertificateBuilder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigInteger
import java.net.InetAddress
import java.net.URI
import java.security.KeyPairGenerator
import java.util.Date

class PeerAddressesTest {
    private val id = newKeyStore().identity()

    @Test
    fun parsesAndPrintsIdsAndAddresses() {
        assertTrue(id.encoded().startsWith("12D3KooW"))
        assertEquals(id, parsePeerId(id.encoded()))
        // The id bytes behind a two-byte prefix, encoded in Base58, parse to the same id as the
        // printed form.
        assertEquals(id, parsePeerId(Base58.encode(byteArrayOf(0x12, 0x20) + id.toBytes())))
        // '0' is not a Base58 character, so the text cannot be decoded at all.
        assertThrows(IllegalArgumentException::class.java) { parsePeerId("Qm0") }
        // Text that still decodes but has the wrong form gives IllegalStateException, unlike
        // undecodable text.
        assertThrows(IllegalStateException::class.java) { parsePeerId("2" + id.encoded()) }

        // The host form of an id is read back from a pns URI; the path is ignored.
        assertEquals(id, peerIdFromUri(URI("pns://${id.toHost()}/5")))
        // A host that is not an id gives null rather than an exception, while a different scheme
        // throws.
        assertNull(peerIdFromUri(URI("pns://abc")))
        assertThrows(IllegalArgumentException::class.java) { peerIdFromUri(URI("https://${id.toHost()}")) }

        for (host in listOf("10.1.2.3", "2001:db8::7")) {
            val addr = PeerAddr(id, InetAddress.getByName(host).address, 4001)
            assertEquals(addr, peerAddrFromUri(addr.toUri()))
        }
        // Bytes the address parser does not accept raise IllegalStateException.
        assertThrows(IllegalStateException::class.java) { parseAddr(id, byteArrayOf(0x05, 1, 2, 3, 4)) }
    }

    @Test
    fun selectsTheMostPublicAddress() {
        fun list(vararg hosts: String) = PeerAddrList().apply {
            hosts.forEach { add(PeerAddr(id, InetAddress.getByName(it).address, 1)) }
        }
        // A public address wins over private and loopback ones, whatever its place in the list.
        assertEquals(list("8.8.8.8")[0], selectBestAddr(list("127.0.0.1", "8.8.8.8", "10.0.0.1")))
        // With no public address, a private one beats both loopback and the link-local IPv6
        // address.
        assertEquals(list("192.168.1.2")[0], selectBestAddr(list("127.0.0.1", "fe80::1", "192.168.1.2")))
        // A list holding only loopback still yields its entry.
        assertEquals(list("127.0.0.1")[0], selectBestAddr(list("127.0.0.1")))
        val bytes = listOf(ByteString.copyFrom(byteArrayOf(0x05)), ByteString.copyFrom(list("8.8.8.8")[0].toBytes()))
        // The entry that cannot be parsed is skipped, and the valid one is selected.
        assertEquals(list("8.8.8.8")[0], fromByteStrings(encodeIdentityPeerId(id), bytes))
    }

    @Test
    fun certificateCarriesThePeerId() {
        val keys = newKeyStore()
        // A self-signed certificate from the key store yields that store's identity.
        assertEquals(keys.identity(), peerIdFromCert(keys.generateSelfSignedCert().certificate()))

        val pair = KeyPairGenerator.getInstance("EC").generateKeyPair()
        val name = X500Name("CN=x")
        val holder = X509v3CertificateBuilder(name, BigInteger.ONE, Date(), Date(), name, SubjectPublicKeyInfo.getInstance(pair.public.encoded))
            .build(JcaContentSignerBuilder("SHA256withECDSA").build(pair.private))
        // A plain EC certificate built with no extensions cannot give an id, so the call throws.
        assertThrows(IllegalStateException::class.java) { peerIdFromCert(JcaX509CertificateConverter().getCertificate(holder)) }
    }

    @Test
    fun distanceIsUnsigned() {
        val target = keyFromTarget(byteArrayOf(1))
        // near differs from the target only in the lowest bit of the first byte; far differs only
        // in its highest bit.
        val near = Key(target.hash.copyOf().also { it[0] = (it[0].toInt() xor 0x01).toByte() }, byteArrayOf())
        val far = Key(target.hash.copyOf().also { it[0] = (it[0].toInt() xor 0x80).toByte() }, byteArrayOf())
        // The top bit makes far's distance larger, not negative as a signed first byte would.
        assertTrue(distance(target, near) < distance(target, far))
        assertEquals(BigInteger.ZERO, distance(target, target))
    }
}
