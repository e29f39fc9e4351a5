package resolve

import app.lite.LiteNode
import app.peer.PeerAddr
import app.peer.PeerIdentity
import quic.Connection
import tech.welvirix.lite.proto.`Circuit$HopMessage`

/** Asks a relay, over a DHT connection, for the address of a peer. */
object PeerResolver {
    fun createRequest(host: LiteNode, target: PeerIdentity): `Circuit$HopMessage` = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")

    fun resolve(connection: Connection, request: `Circuit$HopMessage`): PeerAddr? = TODO("Find a peer by id through the DHT and a relay; identify; relay reservations")
}
