package quic

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Connection ids under their sequence numbers; the current id is the one IN_USE.
 */
abstract class IdRegistry(initial: ConnectionIdEntry) {
    private val entries: MutableList<ConnectionIdEntry> = CopyOnWriteArrayList(listOf(initial))

    fun entries(): MutableList<ConnectionIdEntry> = entries

    fun lastSequence(): Int = entries.maxOf { it.sequence }

    fun currentId(): Int = entries.first { it.state() == ConnectionIdState.IN_USE }.cid()
}

class ConnectionIdEntry(val sequence: Int, private val cid: Int, @Volatile private var state: ConnectionIdState) {
    fun cid(): Int = cid

    fun state(): ConnectionIdState = state

    fun setState(state: ConnectionIdState) {
        this.state = state
    }
}

enum class ConnectionIdState { NEW, USED, IN_USE }
