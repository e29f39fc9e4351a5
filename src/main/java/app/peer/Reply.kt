package app.peer

/** The answer to a pns request: the peer that sent it (null when none answered), a status and the body. */
class Reply(val peer: PeerAddr?, status: Short, val bytes: ByteArray) {
    val status: Int = status.toInt()
}
