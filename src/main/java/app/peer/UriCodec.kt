package app.peer

import java.net.URI

/**
 * A pns URI names a peer (see [PeerAddr.toUri]) and, in its path, a block id: pns://addr@host/<id>.
 */
object UriCodec {
    /** The block id the URI names, null for a bare peer URI. */
    fun blockId(uri: URI): Long? = uri.path?.removePrefix("/")?.takeIf { it.isNotEmpty() }?.toLong()

    /** The block id of a pns reply body. */
    fun decode(bytes: ByteArray): Long = BlockIds.decode(bytes)
}
