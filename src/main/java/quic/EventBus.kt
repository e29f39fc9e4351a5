package quic

import app.peer.NetEvent
import diagnostics.DebugLog
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

/**
 * Runs a node's network callbacks one after another on a thread of their own: events for the
 * node's listener, and what the streams of its QUIC connections report to their handlers, so
 * that a slow handler never holds up a connection's receiver. close() ends it.
 */
class EventBus(private val events: (NetEvent) -> Unit) {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "events").apply { isDaemon = true } }

    fun post(event: NetEvent) = execute { events(event) }

    fun execute(task: () -> Unit) {
        try {
            executor.execute {
                try {
                    task()
                } catch (throwable: Throwable) {
                    DebugLog.log("callback failed: $throwable")
                }
            }
        } catch (e: RejectedExecutionException) {
            DebugLog.log("event bus closed")
        }
    }

    fun close() {
        executor.shutdownNow()
    }
}
