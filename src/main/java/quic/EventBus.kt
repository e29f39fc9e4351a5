package quic

import app.peer.NetEvent
import diagnostics.DebugLog
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

/**
 * Runs what the streams of a node's QUIC connections report to their handlers one after another
 * on a thread of its own, so that a slow handler never holds up a connection's receiver.
 * close() ends it.
 */
class EventBus(events: (NetEvent) -> Unit) {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "events").apply { isDaemon = true } }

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
