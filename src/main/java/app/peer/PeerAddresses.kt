/*
 * Collects top-level helpers for peer identity and addresses. They convert peer ids to and from
 * public-key, identity, Base58, Base36 URI and certificate encodings, and parse binary address
 * records into PeerAddr values before choosing one. They also build the self-signed TLS
 * certificate whose extension ties its key to a peer id, and compute XOR distance between keys.
 * Address choice runs parsed records or a given PeerAddrList through loopback, link-local and
 * site-local filters before probing reachability. generateSelfSignedCert and peerIdFromCert share
 * the extension OID built from libp2pOid and the publicKeyPrefix encoding, while connectToPeer
 * joins a DHT lookup with a resolver.
 */
@file:JvmName("PeerAddresses")

package app.peer

import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.X509v3CertificateBuilder
import org.bouncycastle.operator.ContentSigner
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.DLSequence
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.asn1.x500.X500Name

import app.lite.LiteNode
import dht.DhtLookup
import quic.Connection
import quic.StreamState
import resolve.PeerResolver

import app.peer.WireUtils.checkThrowable
import app.peer.WireUtils.concatBytes
import app.peer.WireUtils.concatInts
import app.peer.WireUtils.readVarintBuffer
import com.google.protobuf.ByteString
import com.google.protobuf.CodedInputStream

import java.io.ByteArrayInputStream
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference


    /**
     * protocolByName maps each of these six names back to these same shared instances.
     */
    val multistreamProtocol: Protocol = Protocol("/multistream/1.0.0", true)

    val kadProtocol: Protocol = Protocol("/ipfs/kad/1.0.0", false)
    val idProtocol: Protocol = Protocol("/ipfs/id/1.0.0", true)

    val relayHopProtocol: Protocol = Protocol("/libp2p/circuit/relay/0.2.0/hop", true)
    val relayStopProtocol: Protocol = Protocol("/libp2p/circuit/relay/0.2.0/stop", true)

    val idPushProtocol: Protocol = Protocol("/ipfs/id/push/1.0.0", false)

    // header of an encoded Ed25519 public key
    private val publicKeyPrefix = byteArrayOf(0x08.toByte(), 0x01.toByte(), 0x12.toByte(), 0x20.toByte())
    /**
     * Its last four bytes equal publicKeyPrefix, so an identity encoding is a public key encoding
     * behind two extra leading bytes; encodeIdentityPeerId writes it and peerIdFromIdentity strips
     * it.
     */
    private val identityPrefix = byteArrayOf(0x00.toByte(), 0x24.toByte(), 0x08.toByte(), 0x01.toByte(),
            0x12.toByte(), 0x20.toByte())
    private val libp2pOid = intArrayOf(1, 3, 6, 1, 4, 1, 53594)
    /**
     * Built at initialization from libp2pOid plus two arcs; formatOid turns it into the dotted
     * string used both to add and to read the certificate extension.
     */
    private val extensionOid = extendOid(intArrayOf(0x01, 0x01))
    val emptyBytes = ByteArray(0)

    val emptyPeerAddrs = PeerAddrList(0)
    val emptyCerts = arrayOf<X509Certificate>()


    /**
     * Runs a DHT lookup for the target's key on a 30-thread pool and tries one resolve on each
     * connection from a peer not seen before. The pool is shut down right after the first such
     * attempt, whether or not it found an address, so later connections are only closed. The call
     * waits at most 60 seconds for the pool, and every connection handed to the callback is
     * closed.
     */
    fun connectToPeer(host: LiteNode, target: PeerIdentity): PeerAddr? {
        val result = AtomicReference<PeerAddr>()
        val key = target.toKey()
        // Keyed by remote id, so a peer reached over several connections is asked only once.
        val seen: MutableSet<Any> = ConcurrentHashMap.newKeySet()
        val service = Executors.newFixedThreadPool(30)
        try {
            DhtLookup.INSTANCE.lookup(service, host, key) { conn: Connection ->
                if (!service.isShutdown) {
                    try {
                        if (seen.add(conn.remoteId())) {
                            // a later resolve does not replace an address an earlier one found
                            result.compareAndSet(null, PeerResolver.resolve(conn, PeerResolver.createRequest(host, target)))
                            service.shutdown()
                            service.shutdownNow()
                        }
                    } catch (throwable: Throwable) {
                        checkThrowable(throwable)
                    } finally {
                        conn.close()
                    }
                } else {
                    conn.close()
                }
            }
            // awaitTermination returns false on timeout; the pool is then stopped and its running
            // tasks interrupted before returning.
            if (!service.awaitTermination(60, TimeUnit.SECONDS)) {
                service.shutdown()
                service.shutdownNow()
            }
        } catch (throwable: Throwable) {
            // A lookup error goes to checkThrowable and the pool is stopped; the method then
            // returns whatever result already holds.
            checkThrowable(throwable)
            service.shutdown()
            service.shutdownNow()
        }
        // Holds the first address a resolve returned. It stays null when nothing was resolved.
        return result.get()
    }

    /**
     * Output is publicKeyPrefix followed by the raw peer id bytes; peerIdFromPublicKey reverses
     * it.
     */
    fun encodePublicKey(peerId: PeerIdentity): ByteArray {
        return concatBytes(publicKeyPrefix, peerId.toBytes())
    }

    /**
     * raw must be strictly longer than the prefix, or hasPrefix throws IllegalArgumentException; a
     * different leading prefix gives IllegalStateException.
     */
    fun peerIdFromPublicKey(raw: ByteArray): PeerIdentity {
        val prefix = publicKeyPrefix
        if (hasPrefix(prefix, raw)) {
            return PeerIdentity(raw.copyOfRange(prefix.size, raw.size))
        }
        throw IllegalStateException("Only Ed25519 expected")
    }

    /**
     * Applies the same filtering as selectBestAddr to freshly parsed records; returns null when no
     * record parses.
     */
    private fun pickAddrFor(peerId: PeerIdentity, list: List<ByteString>): PeerAddr? {
        val addrs = parseAddrs(peerId, list)
        if (addrs.isEmpty()) {
            return null
        }
        if (addrs.size > 1) {
            removeLoopback(addrs)
        }
        if (addrs.size > 1) {
            removeLinkLocal(addrs)
        }
        if (addrs.size > 1) {
            removeSiteLocal(addrs)
        }
        if (addrs.size == 1) {
            return addrs[0]
        }
        for (addr in addrs) {
            if (isReachable(addr)) {
                return addr
            }
        }
        return null
    }

    /**
     * Filters in place, changing the caller's list. Each filter runs only while more than one
     * address remains, and the remove helpers stop at one, so filtering never empties a non-empty
     * list. Example: a loopback, a site-local and one public address reduce to the public one,
     * which is returned without probing. With several left, each is probed in order and the first
     * reachable wins; null if none respond or the list was empty.
     */
    fun selectBestAddr(peerAddrs: PeerAddrList): PeerAddr? {
        if (peerAddrs.size > 1) {
            removeLoopback(peerAddrs)
        }
        if (peerAddrs.size > 1) {
            removeLinkLocal(peerAddrs)
        }
        if (peerAddrs.size > 1) {
            removeSiteLocal(peerAddrs)
        }
        if (peerAddrs.size == 1) {
            return peerAddrs[0]
        }
        for (addr in peerAddrs) {
            if (isReachable(addr)) {
                return addr
            }
        }
        return null
    }

    /**
     * Probes with a 250 ms timeout per address; an address that is not 4 or 16 bytes makes
     * getByAddress throw and counts as unreachable.
     */
    private fun isReachable(address: PeerAddr): Boolean {
        return try {
            val inetAddress = InetAddress.getByAddress(address.address)
            inetAddress.isReachable(250)
        } catch (throwable: Throwable) {
            checkThrowable(throwable)
            false
        }
    }

    /**
     * Both hashes are 32 bytes, so xorDistance's length rule holds. Example: hashes equal except
     * the last byte, 0x01 against 0x03, give distance 2; equal hashes give zero.
     */
    fun distance(a: Key, b: Key): BigInteger {
        return xorDistance(a.hash, b.hash)
    }

    /**
     * b must be at least as long as a. The result is read as an unsigned big-endian number.
     */
    fun xorDistance(a: ByteArray, b: ByteArray): BigInteger {
        return BigInteger(1, xorBytes(a, b))
    }

    fun loopbackAddr(peerId: PeerIdentity, port: Int): PeerAddr {
        return PeerAddr(peerId, InetAddress.getLoopbackAddress().address, port)
    }

    /**
     * Inverse of peerIdFromIdentity.
     */
    fun encodeIdentityPeerId(peerId: PeerIdentity): ByteArray {
        return concatBytes(identityPrefix, peerId.toBytes())
    }

    private fun extendOid(suffix: IntArray): IntArray {
        return concatInts(libp2pOid, suffix)
    }


    /**
     * Returns the same dotted string on every call, so the writer and the reader of the
     * certificate extension agree on the OID.
     */
    fun getExtensionOid(): String {
        return formatOid()
    }

    /**
     * Creates a fresh secp256r1 key pair on every call, so each certificate has its own TLS key.
     * The extension carries the peer's encoded public key and a signature by keys over the text
     * prefix plus the DER SubjectPublicKeyInfo of that TLS key. That signature binds the
     * certificate key to the peer id that peerIdFromCert reads back. Subject and issuer are the
     * same name built from a random serial.
     */
    fun generateSelfSignedCert(keys: KeyStore): TlsCredentials {
        val random = SecureRandom()

        // Only the year is set, so month, day and time come from the current clock; validity runs
        // from that moment in 2020 to the same moment in 2099.
        val notAfter = Calendar.getInstance()
        notAfter.set(Calendar.YEAR, 2099)

        val notBefore = Calendar.getInstance()
        notBefore.set(Calendar.YEAR, 2020)
        val start: Date = notBefore.time
        val end: Date = notAfter.time

        val keyGen = KeyPairGenerator.getInstance("EC")
        keyGen.initialize(ECGenParameterSpec("secp256r1"))
        val keyPair = keyGen.genKeyPair()
        val privKey = keyPair.private
        val pubKey = keyPair.public

        // Nonnegative and below 2^64; it serves both as the certificate serial and in the subject
        // name.
        val serialNumber = BigInteger(64, random) // 64 bit

        val x500Name = X500Name("SERIALNUMBER=$serialNumber")

        val publicKey = encodePublicKey(keys.peerId())
        val pubKeyInfo = SubjectPublicKeyInfo.getInstance(pubKey.encoded)
        val data = concatBytes("libp2p-tls-handshake:".toByteArray(Charsets.UTF_8), pubKeyInfo.getEncoded())
        val signature = keys.sign(data)
        val ext = TlsCredentials.Extension(publicKey, signature)

        val oid = ASN1ObjectIdentifier(getExtensionOid())
        val certBuilder = X509v3CertificateBuilder(x500Name, serialNumber, start, end, Locale.US, x500Name,
                SubjectPublicKeyInfo.getInstance(keyPair.public.encoded))
        val signerBuilder = JcaContentSignerBuilder("SHA256withECDSA")
        // Marked non-critical, so verifiers that do not know the OID can still accept the
        // certificate.
        val builder = certBuilder.addExtension(oid, false, ext)
        val contentSigner: ContentSigner = signerBuilder.build(privKey)
        val certHolder = builder.build(contentSigner)
        val certificate: Certificate = JcaX509CertificateConverter().getCertificate(certHolder)
        // Throws if the signature does not check against the generated public key, so nothing is
        // returned in that case.
        certificate.verify(pubKey)

        val base64 = Base64.getEncoder().encodeToString(certificate.encoded)
        // trimIndent drops the blank first and last lines and the shared indentation, leaving
        // standard PEM text for CertificateFactory.
        val multiline = ("\n                 -----BEGIN CERTIFICATE-----\n                 " +
                base64 + "\n                 -----END CERTIFICATE-----\n                 \n                 ")
                .trimIndent()
        val inputStream = ByteArrayInputStream(multiline.toByteArray(StandardCharsets.US_ASCII))
        val certificateFactory = CertificateFactory.getInstance("X509")
        // Reparsing yields the certificate as built by the default X509 CertificateFactory instead
        // of the converter's object.
        val cert = (certificateFactory.generateCertificate(inputStream) as X509Certificate)
        inputStream.close()

        return TlsCredentials(cert, privKey)
    }

    /**
     * Any failure, including a missing SHA-256 provider, surfaces as IllegalStateException.
     */
    fun sha256(bytes: ByteArray): ByteArray {
        return try {
            MessageDigest.getInstance("SHA-256").digest(bytes)
        } catch (throwable: Throwable) {
            throw IllegalStateException(throwable)
        }
    }

    /**
     * A SHA-256 digest is always 32 bytes, so Key's size check always passes here.
     */
    fun keyFromTarget(target: ByteArray): Key {
        return Key(sha256(target), target)
    }

    fun fromSocketAddr(peerId: PeerIdentity, inetSocketAddress: InetSocketAddress): PeerAddr {
        return PeerAddr(peerId, inetSocketAddress.address.address, inetSocketAddress.port)
    }

    /**
     * Throws IllegalStateException when parseFields rejects the record or finds no host with a
     * positive port.
     */
    fun parseAddr(peerId: PeerIdentity, raw: ByteArray): PeerAddr {
        return parseFields(CodedInputStream.newInstance(raw), peerId) ?: throw IllegalStateException("Not supported peeraddr")
    }

    fun localAddrs(peerId: PeerIdentity, port: Int): PeerAddrList {
        val result = PeerAddrList()
        for (address in LocalNetwork.localAddresses()) {
            result.add(PeerAddr(peerId, address.address, port))
        }
        return result
    }

    /**
     * Null when peerIdRaw lacks the identity prefix; otherwise one address is picked as
     * pickAddrFor does.
     */
    fun fromByteStrings(peerIdRaw: ByteArray, byteStrings: List<ByteString>): PeerAddr? {
        return peerIdFromIdentity(peerIdRaw)?.let { pickAddrFor(it, byteStrings) }
    }

    /**
     * Entries that fail to parse are skipped, so the result may be shorter than the input or
     * empty.
     */
    fun parseAddrs(peerId: PeerIdentity, byteStrings: List<ByteString>): PeerAddrList {
        val result = PeerAddrList()
        for (entry in byteStrings) {
            val peerAddr = parseFields(CodedInputStream.newInstance(entry.toByteArray()), peerId)
            if (peerAddr != null) {
                result.add(peerAddr)
            }
        }
        return result
    }

    fun newPacket(status: Short): Response {
        return Response(status, ByteBuffer.allocate(0))
    }

    fun newPacketWithBody(status: Short, body: ByteBuffer): Response {
        return Response(status, body)
    }

    fun newReply(status: Short): Reply {
        return Reply(null, status, emptyBytes)
    }

    /**
     * toByteArray is big-endian two's complement; with a leading 0x02 no sign byte is added, so
     * the decoded value must be exactly 33 bytes: the version byte and a 32-byte id. Fewer bytes
     * make the read throw BufferUnderflowException.
     */
    private fun peerIdFromBase36(s: String): PeerIdentity {
        val buffer = ByteBuffer.wrap(BigInteger(s, 36).toByteArray())
        val version = buffer.get().toInt()
        if (version != 0x02) {
            throw IllegalArgumentException("Invalid version")
        }
        val bytes = ByteArray(32)
        buffer[bytes]
        if (buffer.hasRemaining()) {
            throw IllegalArgumentException("Still data available")
        }
        return PeerIdentity(bytes)
    }

    /**
     * Unknown names throw a plain Exception, not IllegalArgumentException.
     */
    fun protocolByName(protocol: String): Protocol {
        return when (protocol) {
            "/ipfs/id/1.0.0" -> idProtocol
            "/ipfs/id/push/1.0.0" -> idPushProtocol
            "/ipfs/kad/1.0.0" -> kadProtocol
            "/multistream/1.0.0" -> multistreamProtocol
            "/libp2p/circuit/relay/0.2.0/stop" -> relayStopProtocol
            "/libp2p/circuit/relay/0.2.0/hop" -> relayHopProtocol
            else -> throw Exception("unhandled protocol $protocol")
        }
    }

    /**
     * Names starting with 1 are first tried as identity encodings; if that gives null they fall
     * through to the Qm check and are rejected. Qm names are read as a varint type, a varint
     * length and exactly that many bytes, with type 0x12 required, and the PeerIdentity holds
     * those trailing bytes.
     */
    fun parsePeerId(name: String): PeerIdentity {
        val raw = Base58.decode(name)

        if (name.startsWith("1")) {
            val peerId = peerIdFromIdentity(raw)
            if (peerId != null) {
                return peerId
            }
        }

        if (!name.startsWith("Qm")) {
            throw IllegalStateException("not supported multihash")
        }

        val buffer = ByteBuffer.wrap(raw)
        val type = readVarintBuffer(buffer)
        val length = readVarintBuffer(buffer)
        val key = ByteArray(length)
        buffer[key]
        if (buffer.hasRemaining()) {
            throw IllegalArgumentException("still data available")
        }
        if (type != 0x12) {
            throw IllegalArgumentException("invalid type")
        }
        return PeerIdentity(key)
    }

    /**
     * A missing or non-PNS scheme throws, with different exception types; a blank host or one that
     * fails Base36 decoding gives null.
     */
    fun peerIdFromUri(uri: URI): PeerIdentity? {
        return if (uri.scheme == null) {
            throw IllegalStateException("Scheme not defined")
        } else if (uri.scheme != ProtocolScheme.PNS.schemeName) {
            throw IllegalArgumentException("Scheme not pns")
        } else {
            val host = uri.host
            if (host != null && !host.isBlank()) {
                try {
                    peerIdFromBase36(host)
                } catch (throwable: Throwable) {
                    checkThrowable(throwable)
                    null
                }
            } else {
                null
            }
        }
    }

    /**
     * hasPrefix throws when raw is not longer than the prefix; that is caught here, handed to
     * checkThrowable, and null is returned.
     */
    fun peerIdFromIdentity(raw: ByteArray): PeerIdentity? {
        return try {
            val prefix = identityPrefix
            if (hasPrefix(prefix, raw)) {
                PeerIdentity(raw.copyOfRange(prefix.size, raw.size))
            } else {
                null
            }
        } catch (throwable: Throwable) {
            checkThrowable(throwable)
            null
        }
    }

    /**
     * getExtensionValue returns the DER OCTET STRING wrapping the extension value, so it is
     * unwrapped once before the inner sequence is parsed. The first element must be an octet
     * string in the publicKeyPrefix format. Any failure, including a missing extension caught by
     * checkNotNull, becomes IllegalStateException.
     */
    fun peerIdFromCert(cert: X509Certificate): PeerIdentity {
        try {
            val data = checkNotNull(cert.getExtensionValue(getExtensionOid()))
            val extension = ASN1Primitive.fromByteArray(data) as ASN1OctetString
            val sequence = ASN1Primitive.fromByteArray(extension.getOctets()) as DLSequence
            val first = sequence.getObjectAt(0) as DEROctetString
            return peerIdFromPublicKey(first.getOctets())
        } catch (throwable: Throwable) {
            throw IllegalStateException(throwable)
        }
    }

    /**
     * The URI host gives the peer id and the Base64 user info gives the binary address record; any
     * failure in that decoding yields null.
     */
    fun peerAddrFromUri(uri: URI): PeerAddr? {
        val peerId = peerIdFromUri(uri)
        if (peerId != null) {
            val userInfo = uri.userInfo
            if (userInfo != null && !userInfo.isBlank()) {
                try {
                    return parseAddr(peerId, Base64.getDecoder().decode(userInfo))
                } catch (throwable: Throwable) {
                    checkThrowable(throwable)
                }
            }
        }
        return null
    }

    /**
     * Reads tag and value pairs until the input ends. Tags 0x04 and 0x29 yield byte arrays taken
     * as host and 0x111 a two-byte port, and a later host or port replaces an earlier one; 0x01CD
     * carries no value and is skipped. Example: 04, four address bytes, 91 02 (varint 0x111) and
     * 1F 90 give that host with port 8080. Any other tag or read error rejects the whole record.
     */
    private fun parseFields(reader: CodedInputStream, peerId: PeerIdentity): PeerAddr? {
        var host: ByteArray? = null
        var port = 0

        try {
            while (!reader.isAtEnd()) {
                val tag = reader.readRawVarint32()
                val size = wireSizeOf(tag)
                if (size == 0) {
                    continue
                }
                val value = readField(tag, reader) ?: return null
                if (value is ByteArray) {
                    host = value
                }
                if (value is Int) {
                    port = value
                }
            }
        } catch (throwable: Throwable) {
            checkThrowable(throwable)
            return null
        }

        // port starts at 0, so a record without a port tag is rejected.
        return if (port > 0 && host != null) {
            PeerAddr(peerId, host, port)
        } else {
            null
        }
    }

    /**
     * Converts wireSizeOf's bit count to bytes; for a size of -1 a varint length is read from the
     * stream first.
     */
    private fun valueSize(tag: Int, reader: CodedInputStream): Int {
        val size = wireSizeOf(tag)
        return if (size > 0) {
            size / 8
        } else if (size == 0) {
            0
        } else {
            reader.readRawVarint32()
        }
    }

    /**
     * Any exception is swallowed and null returned, which makes parseFields reject the record. For
     * 0x111 the two bytes are combined big-endian.
     */
    private fun readField(tag: Int, reader: CodedInputStream): Any? {
        try {
            val size = valueSize(tag, reader)
            if (tag == 0x04 || tag == 0x29) {
                return reader.readRawBytes(size)
            }
            if (tag == 0x111) {
                val b0 = reader.readRawByte().toInt() and 0xff
                val b1 = reader.readRawByte().toInt() and 0xff
                return b0 shl 8 or b1
            }
        } catch (throwable: Throwable) {
            // ignore
        }
        return null
    }

    private fun wireSizeOf(tag: Int): Int {
        // value size in bits, 0 for no value, -1 when the size is read from the stream
        return when (tag) {
            0x04 -> 32
            0x29 -> 128
            0x111 -> 16
            0x01CD -> 0
            else -> -1
        }
    }

    fun decodeFrames(data: ByteBuffer): ByteArray {
        return readFrames(data)
    }

    private fun formatOid(): String {
        val prefixSize = extensionOid.size
        var result = ""
        for (i in 0 until prefixSize) {
            if (i > 0) {
                result += "."
            }
            result += extensionOid[i]
        }
        return result
    }


    /**
     * Reads frames with StreamState.reader, copying each out of buffer; a frame for which isEnd is
     * true is skipped and reading continues recursively. Returns the first other frame, or
     * emptyBytes when the buffer is exhausted or readFrame gives an empty frame.
     */
    private fun readFrames(buffer: ByteBuffer): ByteArray {
        if (buffer.remaining() == 0) {
            return emptyBytes
        }
        val reader = StreamState.reader
        val frame = reader.readFrame(buffer)
        if (frame.isEmpty()) {
            return emptyBytes
        } else {
            buffer[frame]
            return if (!reader.isEnd(ByteBuffer.wrap(frame))) {
                frame
            } else {
                readFrames(buffer)
            }
        }
    }


    /**
     * Removes link-local addresses in place. The size check comes before the test, so the last
     * remaining entry is kept even if it matches; addresses InetAddress cannot build are removed
     * too.
     */
    private fun removeLinkLocal(peerAddrs: PeerAddrList) {
        val iterator = peerAddrs.iterator()
        while (iterator.hasNext()) {
            val address = iterator.next()
            if (peerAddrs.size == 1) {
                break
            }
            try {
                val inetAddress = InetAddress.getByAddress(address.address)
                if (inetAddress.isLinkLocalAddress) {
                    iterator.remove()
                }
            } catch (throwable: Throwable) {
                iterator.remove()
            }
        }
    }

    /**
     * Same in-place pattern as removeLinkLocal, for loopback addresses.
     */
    private fun removeLoopback(peerAddrs: PeerAddrList) {
        val iterator = peerAddrs.iterator()
        while (iterator.hasNext()) {
            val address = iterator.next()
            if (peerAddrs.size == 1) {
                break
            }
            try {
                val inetAddress = InetAddress.getByAddress(address.address)
                if (inetAddress.isLoopbackAddress) {
                    iterator.remove()
                }
            } catch (throwable: Throwable) {
                iterator.remove()
            }
        }
    }

    /**
     * Same in-place pattern as removeLinkLocal, for site-local addresses.
     */
    private fun removeSiteLocal(peerAddrs: PeerAddrList) {
        val iterator = peerAddrs.iterator()
        while (iterator.hasNext()) {
            val address = iterator.next()
            if (peerAddrs.size == 1) {
                break
            }
            try {
                val inetAddress = InetAddress.getByAddress(address.address)
                if (inetAddress.isSiteLocalAddress) {
                    iterator.remove()
                }
            } catch (throwable: Throwable) {
                iterator.remove()
            }
        }
    }

    /**
     * Result length is a.size, and bytes of b beyond that are ignored. Only the low eight bits
     * survive toByte, so the sign extension of b[i] does not change the result; 0x0F xor 0xFF
     * gives 0xF0.
     */
    private fun xorBytes(a: ByteArray, b: ByteArray): ByteArray {
        val result = ByteArray(a.size)
        for (i in a.indices) {
            val v1 = a[i].toInt() and 0xff
            result[i] = (v1 xor b[i].toInt()).toByte()
        }
        return result
    }


    /**
     * bytes must be strictly longer than prefix, so a bare prefix with no payload ends in an
     * exception rather than false.
     */
    private fun hasPrefix(prefix: ByteArray, bytes: ByteArray): Boolean {
        // check for prefix
        if (!(prefix.size < bytes.size)) {
            throw IllegalArgumentException("Prefix not smaller")
        }
        for (i in prefix.indices) {
            if (prefix[i] != bytes[i]) {
                return false
            }
        }
        return true
    }
