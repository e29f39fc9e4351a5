package app.peer

/** What a node reports to its listener. */
enum class NetEvent {
    /** A peer connected to, or disconnected from, the node's server. */
    INCOMING_CONNECT_EVENT
}
