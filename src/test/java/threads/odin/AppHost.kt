/*
 * Acts as the system around the app's Activity under Robolectric, as a JUnit rule plus helpers.
 * before() resets the app's static singletons through freshApp, writes the bootstrap setting, sets
 * up a test WorkManager and runs the startup initializers, all before the compose rule launches
 * the Activity. Once a test assigns rule, start, await and settle poll in rounds: wait for compose
 * to go idle, serve web view loads, check WorkManager's work. serveWebViews finds the WebViews in
 * every shown window, passes each new lastLoadedUrl to that view's client, and records the answer
 * in loads, which followLink and shot then read. The input helpers find nodes by geometry, because
 * the bar buttons have no text.
 */
package threads.odin

import android.app.Activity.RESULT_OK
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.Uri
import android.text.Html
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipe
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.WorkManagerTestInitHelper
import app.core.Page
import app.lite.LiteNode
import threads.odin.data.Files
import client.Clients
import androidx.lifecycle.ViewModelProvider
import core.LiteFactory
import share.ShareViewModel
import java.net.URI
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.io.File
import java.io.InputStream
import java.util.function.Supplier

/**
 * The host's part for the app's Activity under Robolectric, shared by the start and the tests:
 * the bootstrap setting and the content providers of the merged manifest before the Activity
 * starts; then the system's side of what a person does: the picker's answer, network changes,
 * web view loads (each URL the web view is asked to load goes to its client's
 * shouldInterceptRequest, as a real web view does), and screenshots of every window.
 */
class AppHost(private val bootstrap: String = System.getProperty("bootstrap", "")) : ExternalResource() {
    /**
     * Must be set by the test before start or any helper; reading it earlier throws.
     */
    lateinit var rule: AndroidComposeTestRule<*, out ComponentActivity>

    /** What each web view got for the last URL it was asked to load. */
    val loads = LinkedHashMap<WebView, Load>()

    /**
     * Status 0 and null bytes mark a URL the client did not intercept.
     */
    class Load(val url: String, val status: Int, val mimeType: String, val bytes: ByteArray?) {
        // Decodes the bytes as UTF-8, and is empty when there are none.
        val text get() = bytes?.toString(Charsets.UTF_8) ?: ""
    }

    override fun before() {
        // Runs first so the Activity's view model builds a new node and database bound to this
        // test's application.
        freshApp()
        val context = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the setting is stored before the node is created and
        // reads it.
        context.getSharedPreferences(LiteFactory.SETTINGS, Context.MODE_PRIVATE).edit()
            .putString(LiteFactory.BOOTSTRAP, bootstrap).commit()
        // WorkManager too, whose one instance would otherwise stay with the first test's application
        WorkManagerTestInitHelper.initializeTestWorkManager(context, WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS)
        // Runs the androidx startup initializers registered under this authority before the
        // Activity starts.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "threads.odin.androidx-startup")
    }

    /**
     * Looked up on every use, so it always follows the WorkManager of the current test's
     * application.
     */
    private val workManager get() = WorkManager.getInstance(RuntimeEnvironment.getApplication())

    /**
     * Work counts as active while enqueued, running or blocked; succeeded, failed and cancelled
     * work does not.
     */
    private fun activeWork() = workManager.getWorkInfos(
        WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)
    ).get()

    /** Lets the app run until it is idle and has no work left, or [millis] have passed. */
    fun settle(millis: Long = 5000) {
        // A do-while, so at least one round runs even when millis is 0; unlike await, a timeout
        // returns quietly instead of throwing.
        val end = System.currentTimeMillis() + millis
        do {
            rule.waitForIdle()
            serveWebViews()
            // Stops as soon as no work is active, after the round's idle wait and web view
            // serving.
            if (activeWork().isEmpty()) break
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
        // One more idle wait lets the UI show what the last finished work changed.
        rule.waitForIdle()
    }

    /** Lets the app start: its view model creates the node, which then runs the first work. */
    fun start() {
        // Polls until reading the node from the view model succeeds, that is, until the view model
        // has created it.
        await { runCatching { model().lite }.isSuccess }
        settle()
    }

    /** Waits until [condition] holds, letting the app run. */
    fun await(millis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        // The condition is checked before the first wait, so a condition that already holds
        // returns at once.
        while (!condition()) {
            // Throws IllegalStateException("timed out") once the deadline passes.
            check(System.currentTimeMillis() < end) { "timed out" }
            rule.waitForIdle()
            // Serving web views every round lets conditions on loads become true.
            serveWebViews()
            Thread.sleep(20)
        }
    }

    /** The main screen's buttons that have no text: the top bar's two, then the bottom bar's four. */
    fun button(name: String): SemanticsNodeInteraction {
        // Dialogs and sheets add root windows, and their clickables would shift the index below.
        check(rootViews().size == 1) { "a sheet or dialog is open over the main screen" }
        // Sorted by top edge: the first two are the top bar's, and the last four are the bottom
        // bar's, reordered by left edge.
        val nodes = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().sortedBy { it.boundsInRoot.top }
        val bars = nodes.take(2) + nodes.takeLast(4).sortedBy { it.boundsInRoot.left }
        // Maps the name to its index, e.g. "homepage" is 4, the third bottom button from the left;
        // an unknown name gives -1 and the list access throws.
        val id = bars[listOf("info", "reset", "relays", "connections", "homepage", "add").indexOf(name)].id
        // Matches by semantics id, so the interaction keeps pointing at that button even if its
        // bounds change.
        return rule.onNode(SemanticsMatcher("button $name") { it.id == id })
    }

    /**
     * The first node, in the unmerged tree, with this text or content description; indexing an
     * empty collection fails the test.
     */
    fun node(text: String) = rule.onAllNodes(hasText(text) or hasContentDescription(text), true)[0]

    fun click(text: String) = node(text).performClick()

    /** The button without text in the row that shows [text] (a row's cancel button). */
    fun rowButton(text: String): SemanticsNodeInteraction {
        // Picks the first clickable whose vertical span covers the text's centre line and which
        // starts to the right of the text.
        val row: Rect = node(text).fetchSemanticsNode().boundsInRoot
        return rule.onAllNodes(hasClickAction()).filter(SemanticsMatcher("in row") {
            it.boundsInRoot.top <= row.center.y && it.boundsInRoot.bottom >= row.center.y &&
                    it.boundsInRoot.left > row.right
        })[0]
    }

    /** A swipe across the whole row that shows [text], to the start. */
    fun swipeAway(text: String) {
        val y = node(text).fetchSemanticsNode().boundsInRoot.center.y
        // Swipes over 300 ms from one pixel inside the right edge to x 0, at the row's centre
        // height.
        rule.onRoot().performTouchInput { swipe(Offset(width - 1f, y), Offset(0f, y), 300) }
    }

    fun pull() = rule.onRoot().performTouchInput { swipeDown(height * 0.3f, height * 0.9f) }

    /** Answers the picker the app opened with [files] (none: the person cancelled). */
    fun pick(files: List<Pair<String, Supplier<InputStream>>>) {
        val activity = rule.activity
        // The intent the app last started for a result, taken as the picker request.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val result = Intent()
        files.forEachIndexed { i, (name, content) ->
            val uri = Uri.parse("content://picker/$i/" + Uri.encode(name))
            // Reading that URI through the content resolver then yields a fresh stream from the
            // supplier.
            shadowOf(activity.contentResolver).registerInputStreamSupplier(uri, content)
            // The first file creates the ClipData with its name as label; later files are added as
            // items. With an empty list the result carries no ClipData.
            if (result.clipData == null) result.clipData = ClipData.newRawUri(name, uri)
            else result.clipData!!.addItem(ClipData.Item(uri))
        }
        shadowOf(activity).receiveResult(request, RESULT_OK, result)
    }

    fun pickBytes(vararg files: Pair<String, ByteArray>) = pick(files.map { (name, bytes) -> name to Supplier<InputStream> { bytes.inputStream() } })

    /**
     * Goes through the Activity's own ViewModelStore, so it returns the very instance the screen
     * uses.
     */
    fun model(): ShareViewModel = ViewModelProvider(rule.activity)[ShareViewModel::class.java]

    /**
     * A new client per call; the cast fails if the homepage resolves to anything other than a
     * Page.
     */
    fun page(): Page = Clients.create().use { it.resolve(URI(model().homepage())) as Page }

    /** A new network (or the loss of one) as the system tells the app's network callbacks. */
    fun network(available: Boolean) {
        val manager = rule.activity.getSystemService(ConnectivityManager::class.java)
        // Always network id 1, so a loss and a later availability refer to the same network.
        val network = ShadowNetwork.newInstance(1)
        // Every callback the app registered is told, as the system would tell each of them.
        shadowOf(manager).networkCallbacks.forEach { if (available) it.onAvailable(network) else it.onLost(network) }
    }

    /** The back key, to the top window. */
    fun back() {
        // The last shown root is taken as the top window; down then up makes one key press.
        val top = rootViews().last()
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /**
     * Only windows that are shown count, so a dismissed dialog's root drops out.
     */
    fun rootViews(): List<View> = WindowManagerGlobal.getInstance().let { global ->
        global.viewRootNames.map { global.getRootView(it) }.filter { it.isShown }
    }

    /**
     * Depth-first in child order, so WebViews come in layout order.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Hands each URL a web view was asked to load to its client, as a real web view does. */
    fun serveWebViews() {
        for (view in rootViews().flatMap { webViews(it) }) {
            // Views that never loaded a URL, or whose URL was already served, are skipped; loading
            // the same URL twice in a row is served only once.
            val url = shadowOf(view).lastLoadedUrl ?: continue
            if (loads[view]?.url == url) continue
            // Presented as a main-frame GET with no headers and no gesture.
            val request = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(url)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            // Calls the client's shouldInterceptRequest with this request, as a real web view does
            // for each load.
            val response = shadowOf(view).webViewClient.shouldInterceptRequest(view, request)
            loads[view] = if (response == null) Load(url, 0, "(loaded by the web view itself)", null)
            else Load(url, response.statusCode, response.mimeType, response.data?.use { it.readBytes() })
            println("web view: $url -> ${loads[view]!!.status} ${loads[view]!!.mimeType}, ${loads[view]!!.bytes?.size} bytes")
        }
    }

    /** Follows the link of the page in the web view whose text is [text], as a tap on it does. */
    fun followLink(text: String) {
        // A LinkedHashMap keeps first-insertion order, and reassigning a key does not move it, so
        // this is the most recently added view, not the most recently updated one.
        val (view, load) = loads.entries.last().toPair()
        // The text is HTML-escaped and then regex-quoted, so "a&b.txt" matches >a&amp;b.txt</a>;
        // the anchor must be exactly <a href="...">, otherwise !! throws.
        val href = Regex("<a href=\"([^\"]+)\">" + Regex.escape(Html.escapeHtml(text)) + "</a>").find(load.text)!!.groupValues[1]
        // loadUrl only records the URL in the shadow; serving right after makes the client answer
        // it at once.
        view.loadUrl(href)
        serveWebViews()
    }

    /** Draws every window into one bitmap, with what each web view got written over it, and saves it. */
    fun shot(file: File) {
        val roots = rootViews()
        // The bitmap takes the size of the first root, the Activity's own window.
        val bitmap = Bitmap.createBitmap(roots[0].width, roots[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val at = IntArray(2)
        val dp = roots[0].resources.displayMetrics.density
        val paint = Paint().apply { textSize = 14 * dp; isAntiAlias = true }
        for (root in roots) {
            val params = root.layoutParams as WindowManager.LayoutParams
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                // Dims everything drawn so far, e.g. a dimAmount of 0.6 gives alpha 153.
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            root.getLocationOnScreen(at)
            canvas.save()
            // a dialog's window stands in the middle of the screen
            if (params.gravity == Gravity.CENTER) canvas.translate((bitmap.width - root.width) / 2f, (bitmap.height - root.height) / 2f)
            // Then moves by the window's screen location, on top of any centring.
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            root.draw(canvas)
            canvas.restore()
            for (view in webViews(root)) {
                val load = loads[view] ?: continue
                view.getLocationOnScreen(at)
                // HTML is reduced to its text; other content gets a header with type and size,
                // then its first 300 characters.
                val text = if (load.mimeType.startsWith("text/html")) Html.fromHtml(load.text, 0).toString()
                else "${load.mimeType}, ${load.bytes?.size ?: 0} bytes\n" + load.text.take(300)
                paint.color = Color.BLACK
                var y = at[1] + 30 * dp
                (load.url + "\n" + text).lines().flatMap { it.chunked(42) }.forEach {
                    canvas.drawText(it, at[0] + 16 * dp, y, paint)
                    y += 18 * dp
                }
            }
        }
        // Creates the missing directories so the PNG can be written.
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/**
 * Each test has a new application: the app's one node and database, and the view models' factory,
 * start anew with it.
 */
fun freshApp() {
    // Reads the static field and closes the previous test's node, so it is shut down and not
    // merely forgotten.
    LiteFactory::class.java.getDeclaredField("lite").run {
        isAccessible = true
        (get(null) as LiteNode?)?.close()
    }
    // Nulls the three static fields so the next lookups build new instances for the new
    // application; otherwise the cached view model factory would keep the previous application.
    for ((type, field) in listOf(LiteFactory::class.java to "lite", Files::class.java to "instance",
        ViewModelProvider.AndroidViewModelFactory::class.java to "_instance")) {
        type.getDeclaredField(field).run {
            isAccessible = true
            set(null, null)
        }
    }
}
