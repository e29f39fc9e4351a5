package core

import android.content.Context
import app.lite.LiteNode

/**
 * Keeps the node's relay reservations. Declared here so that the app starts; the reservations
 * come with the issue "Find a peer by id through the DHT and a relay; identify; relay
 * reservations".
 */
class RelayManager private constructor() {

    fun start(lite: LiteNode) {}

    fun stop() {}

    companion object {
        private val instance = RelayManager()

        fun getInstance(context: Context): RelayManager = instance
    }
}
