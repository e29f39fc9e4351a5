/*
 * Holds a 32-byte hash together with its target, with equals, hashCode and toString based on array
 * contents rather than array identity, so keys with equal bytes match in sets and maps.
 */
package app.peer

import java.util.Arrays

class Key(hash: ByteArray, target: ByteArray) {

    val hash: ByteArray
    val target: ByteArray

    init {
        // Only the hash length is checked; target may have any length, including zero.
        if (hash.size != 32) {
            throw IllegalArgumentException("hash size must be 32")
        }
        this.target = target
        this.hash = hash
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other?.javaClass != javaClass) {
            return false
        }
        other as Key
        if (!hash.contentEquals(other.hash)) {
            return false
        }
        if (!target.contentEquals(other.target)) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Combines both content hashes, so keys that are equal under equals also share a hash
        // code.
        var result = hash.contentHashCode()
        result = 31 * result + target.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "Key(" +
                "hash=" + hash.contentToString() +
                ", target=" + target.contentToString() +
                ')'
    }


}
