package app.peer

import java.math.BigInteger

/**
 * A peer id: the 32 bytes of the peer's Ed25519 public key.
 */
class PeerIdentity(private val bytes: ByteArray) {

    fun toBytes(): ByteArray = bytes

    /** The DHT key of this peer: the SHA-256 of its identity multihash. */
    fun toKey(): Key = keyFromTarget(encodeIdentityPeerId(this))

    /** Base36 of the version byte 0x02 and the key bytes, the host of a pns URI. */
    fun toHost(): String = BigInteger(1, byteArrayOf(0x02) + bytes).toString(36)

    /** The peer id as text: Base58 of the identity multihash ("12D3KooW..."). */
    fun encoded(): String = Base58.encode(encodeIdentityPeerId(this))

    override fun equals(other: Any?) = other is PeerIdentity && bytes.contentEquals(other.bytes)

    override fun hashCode() = bytes.contentHashCode()

    override fun toString() = encoded()
}

fun PeerIdentity.localAddrs(port: Int): PeerAddrList = localAddrs(this, port)
