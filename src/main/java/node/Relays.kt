/*
 * A volatile flag written by the relay timer, readable from any thread.
 */
package node

/** Whether the node holds a reservation with any relay, as the relay manager last found. */
object Relays {
    @Volatile
    var available = false

    fun isAvailable(): Boolean = available
}
