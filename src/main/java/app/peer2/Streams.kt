package app.peer2

import app.lite.LiteNode
import app.peer.BlockIds
import app.peer.peerIdFromUri
import app.store.BlockStore
import java.io.FileNotFoundException
import java.net.URI

object Streams {
    /**
     * The blocks of the peer the URI names, by id: from [store] when that peer is [node] itself,
     * else by pns requests.
     */
    fun open(node: LiteNode, store: BlockStore, connector: PnsConnector, uri: URI): (Long) -> ByteArray {
        if (peerIdFromUri(uri) == node.identity) {
            return { id -> store[id]?.array() ?: throw FileNotFoundException("Block $id") }
        }
        val connection = connector.connect(node, uri)
        return { id ->
            val response = connection.sendRequest(BlockIds.encode(id))
            if (response.status.toInt() != 200) throw FileNotFoundException("Block $id: status ${response.status}")
            response.bodyBytes
        }
    }
}
