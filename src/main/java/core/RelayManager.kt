/*
 * Runs keep on a daemon single-thread scheduler, once at once and then PERIOD seconds after each
 * run ends, and publishes the outcome in Relays.available. start and stop are synchronized on the
 * one instance, and start stops any earlier schedule first, so only one timer and one node are
 * held at a time.
 */
package core

import android.content.Context
import app.lite.LiteNode
import app.relay.reserve
import node.Relays
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Keeps the node's relay reservations. Every [PERIOD] seconds it renews those the node holds, long
 * before they expire, which also keeps their connections from going idle; when the node holds
 * none, it tries its bootstrap peers and then the peers its DHT lookups found, until a relay grants
 * one. [Relays] tells whether one is held.
 */
class RelayManager private constructor() {
    private var lite: LiteNode? = null
    private var timer: ScheduledExecutorService? = null

    @Synchronized
    fun start(lite: LiteNode) {
        stop()
        this.lite = lite
        // A daemon thread, so the schedule never keeps the process alive.
        timer = Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }.apply {
            scheduleWithFixedDelay({ keep(lite) }, 0, PERIOD, TimeUnit.SECONDS)
        }
    }

    @Synchronized
    fun stop() {
        timer?.shutdownNow()
        timer = null
        // Closes the reservations of the last started node; a repeated stop finds the map already
        // empty.
        lite?.reservations?.run {
            values.forEach { it.close() }
            clear()
        }
        Relays.available = false
    }

    private fun keep(lite: LiteNode) {
        lite.reservations.keys.forEach { lite.reserve(it) }
        // firstOrNull stops at the first peer whose reservation succeeds, trying bootstrap peers
        // before those from sample(30).
        if (lite.reservations.isEmpty()) (lite.bootstrap + lite.peerStore.sample(30)).firstOrNull { lite.reserve(it) }
        Relays.available = lite.reservations.isNotEmpty()
    }

    companion object {
        // seconds; less than a QUIC connection's idle timeout
        private const val PERIOD = 20L

        private val instance = RelayManager()

        fun getInstance(context: Context): RelayManager = instance
    }
}
