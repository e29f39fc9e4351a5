/*
 * Gives the three reachability states distinct int values, from 0 to 2.
 */
package res

/**
 * Connection states shown for the node: unknown, reachable on the local network only, and
 * reachable through relays.
 */
object ReachabilityRes {
    const val unknown = 0
    const val local = 1
    const val relays = 2
}
