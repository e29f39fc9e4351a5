/*
 * Runs the Screens script from the command line: starts three peers on loopback, puts their URIs
 * into the bootstrap property that AppHost reads by default, and passes the arguments as steps.
 * After JUnitCore runs Screens it prints every failure's trace, closes the peers, and exits with 0
 * on success, otherwise 1.
 */
package threads.odin

import org.junit.runner.JUnitCore
import stub.StubPeer
import kotlin.system.exitProcess

/**
 * The app's start: `mvn -q test-compile exec:java@start -Dexec.args="STEP ..."`. Runs [Screens],
 * the app's Activity under Robolectric, with stand-in peers of the network (stubs/) as its
 * bootstrap peers, through JUnitCore with the steps given, writes a PNG of
 * the screen after the start and after each step (in target/start), and exits.
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        // the stand-in peers of the network on loopback, the app's bootstrap peers
        val peers = StubPeer.network(3)
        System.setProperty("bootstrap", peers.joinToString(" ") { it.address.toUri().toString() })
        System.setProperty(Screens.STEPS, args.joinToString("\n"))
        val result = JUnitCore.runClasses(Screens::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        peers.forEach { it.close() }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
