/*
 * Runs the app's Activity through a script of steps taken from a system property, saving a
 * screenshot after the start and after each step. The steps are lines; `:add` also consumes the
 * lines after it that name existing files or start with `slow:`, and hands them to the picker.
 * After each step the app settles for up to 3 s, the node's state is printed and a PNG is saved,
 * named by step number and step text. Clients made by `fetch` are kept open for the whole run, so
 * their connections remain listed.
 */
package threads.odin

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import threads.odin.ui.Activity
import client.Clients
import java.io.File
import java.net.URI
import java.io.InputStream
import java.util.function.Supplier

/**
 * The app's Activity driven step by step, as [Start] asks. A step is one of: `:info`, `:reset`,
 * `:relays`, `:connections`, `:homepage`, `:add` (the buttons without text; `:add` is answered
 * with the files that follow it, `slow:FILE` for one that arrives slowly); `close:TEXT` (the
 * cancel button of the row showing TEXT); `swipe:TEXT`; `pull`; `fetch` (another peer fetches the homepage from the app and
 * stays connected); `lost` and `available` (the
 * network); `link:TEXT` (a link of the page in the web view); `wait:SECONDS`; `back`; any other
 * text is clicked where it shows as text or content description.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Screens {
    @get:Rule(order = 0)
    val host = AppHost()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<Activity>()

    @Test
    fun start() {
        host.rule = rule
        // Deletes the output folder first, so earlier runs' screenshots never mix with this run's.
        val out = File(System.getProperty("start.out", "target/start")).apply { deleteRecursively() }
        // Start joins its arguments with newlines, so each line is one step; blank lines are
        // dropped.
        val steps = System.getProperty(STEPS, "").lines().filter { it.isNotBlank() }
        host.start()
        host.shot(File(out, "00-start.png"))
        val peers = mutableListOf<AutoCloseable>()
        var i = 0
        var n = 0
        // i also moves past the file lines that :add consumes, while n counts only steps and
        // numbers the screenshots.
        while (i < steps.size) {
            val step = steps[i++]
            println("step ${++n}: $step")
            when {
                step == ":add" -> {
                    host.button("add").performClick()
                    val files = mutableListOf<Pair<String, Supplier<InputStream>>>()
                    // Lines are taken while they name an existing file or start with slow:, so the
                    // first other line begins the next step.
                    while (i < steps.size && (File(steps[i]).isFile || steps[i].startsWith("slow:"))) {
                        val slow = steps[i].startsWith("slow:")
                        val file = File(steps[i++].removePrefix("slow:"))
                        // Each call of the supplier opens a new stream on the file.
                        files.add(file.name to Supplier { if (slow) SlowStream(file.inputStream()) else file.inputStream() })
                    }
                    host.pick(files)
                }
                // Checked after the :add case, which also begins with ":".
                step.startsWith(":") -> host.button(step.substring(1)).performClick()
                step.startsWith("close:") -> host.rowButton(step.substring(6)).performClick()
                step.startsWith("swipe:") -> host.swipeAway(step.substring(6))
                step.startsWith("link:") -> host.followLink(step.substring(5))
                // Sleeps on the test thread; the app's background threads keep going, and the UI
                // catches up in the settle that follows.
                step.startsWith("wait:") -> Thread.sleep(step.substring(5).toLong() * 1000)
                step == "pull" -> host.pull()
                // The client is never closed, so its connection stays open until the run ends.
                step == "fetch" -> peers.add(Clients.create().apply { resolve(URI(host.model().homepage())) })
                step == "lost" || step == "available" -> host.network(step == "available")
                step == "back" -> host.back()
                else -> host.click(step)
            }
            host.settle(3000)
            val model = host.model()
            println("connection state: ${model.connectionType}, peers known: ${model.lite.peers.size}, connected: ${model.connections().size}")
            // E.g. step 3, "close:a b.txt", is saved as 03-close_a_b.txt.png.
            host.shot(File(out, "%02d-%s.png".format(n, step.replace(Regex("[^A-Za-z0-9.]+"), "_").trim('_'))))
        }
    }

    /** Content that arrives a kilobyte each 100 ms, as from a slow provider. */
    class SlowStream(private val input: InputStream) : InputStream() {
        private var left = 0
        override fun read(): Int {
            // The first call sees 0 and pauses for 100 ms; the next 1023 calls pass without a
            // pause, which makes 1024 bytes per pause.
            if (left-- == 0) {
                Thread.sleep(100)
                left = 1023
            }
            return input.read()
        }
    }

    companion object {
        /**
         * The property name Start sets and start() reads.
         */
        const val STEPS = "start.steps"
    }
}
