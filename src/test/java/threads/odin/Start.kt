package threads.odin

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/**
 * The app's start: `mvn -q test-compile exec:java@start -Dexec.args="STEP ..."`. Runs [Screens],
 * the app's Activity under Robolectric, through JUnitCore with the steps given, writes a PNG of
 * the screen after the start and after each step (in target/start), and exits.
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty(Screens.STEPS, args.joinToString("\n"))
        val result = JUnitCore.runClasses(Screens::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
