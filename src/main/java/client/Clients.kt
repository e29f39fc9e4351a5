/*
 * Makes a new LiteNode, built with disabled set, on every call.
 */
package client

import app.lite.LiteNode

/** Clients that fetch `pns://` data for the app's views: nodes with no server of their own. */
object Clients {
    fun create(): LiteNode = LiteNode(disabled = true)
}
