/*
 * Drives the app's Activity under Robolectric through each job a person does, and checks both the
 * screen and the homepage the app's node serves. The rule order matters: AppHost (order 0) resets
 * the app's singletons, writes the relay's URI as the bootstrap setting and runs the startup
 * initializers before the compose rule (order 1) launches the Activity. setUp then hands the
 * compose rule to the host and waits until the node exists and no work is left. Tests act through
 * the host's helpers and read results from semantics nodes, or by fetching the homepage with a
 * separate client through host.page(). The relay lives in the companion object, so one instance
 * serves every test and is closed once after the class.
 */
package threads.odin

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Message
import android.webkit.WebView
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.peer.PeerAddr
import app.peer.PeerIdentity
import client.Clients
import node.Relays
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import res.ReachabilityRes
import stub.StubPeer
import threads.odin.ui.Activity
import threads.odin.work.UploadFilesWorker
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Supplier
import kotlin.random.Random

/** The app's jobs, each through its Activity as a person does them. */
@RunWith(RobolectricTestRunner::class)
class ActivityTest {
    /**
     * Runs before the compose rule, so the reset and the bootstrap setting are in place before the
     * Activity exists; relay is already built here because the companion initializes before any
     * instance.
     */
    @get:Rule(order = 0)
    val host = AppHost(relay.address.toUri().toString())

    /**
     * Order 1 makes the Activity start only after the host's before() has finished.
     */
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<Activity>()

    /**
     * Matches indeterminate progress indicators; the tests read one such ring on a row as an
     * upload still running, and none as every upload done.
     */
    private val rings = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)

    @Before
    fun setUp() {
        // Must come before host.start(), since await and settle use host.rule, and a lateinit read
        // before assignment throws.
        host.rule = rule
        host.start()
    }

    /**
     * The true argument searches the unmerged tree, so text inside a merged row is still found.
     */
    private fun shows(text: String) = rule.onAllNodes(hasText(text), true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Waits until every picked name shows and no ring is left, then settles so the upload work
     * drains and the homepage lists the files.
     */
    private fun add(vararg files: Pair<String, ByteArray>) {
        host.button("add").performClick()
        host.pickBytes(*files)
        host.await { files.all { shows(it.first) } && rule.onAllNodes(rings).fetchSemanticsNodes().isEmpty() }
        host.settle()
    }

    @Test
    fun startShowsTheEmptyListAndTheBarsWithTheNodeServing() {
        assertTrue(shows("Odin"))
        listOf("info", "reset", "relays", "connections", "homepage", "add").forEach { host.button(it).assertExists() }
        // Exactly six clickable nodes while the list is empty; any extra clickable would also
        // shift the index-based lookup in host.button.
        rule.onAllNodes(hasClickAction()).assertCountEquals(6)
        // A plain TCP connect to the node's port throws unless the node is listening on it.
        Socket("127.0.0.1", host.model().lite.info.port).close()
        assertEquals(0, host.page().links.size)
    }

    @Test
    fun addedFilesShowWithTheirSizesAndOnTheHomepage() {
        // 11 bytes stays under 1024 and shows as "11 B"; 3000 / 1024 ≈ 2.93 shows as "2.9 KB". The
        // types come from the extensions .txt and .bin.
        add("a.txt" to ByteArray(11), "b.bin" to ByteArray(3000))
        assertTrue(shows("a.txt") && shows("11 B · text/plain"))
        assertTrue(shows("b.bin") && shows("2.9 KB · application/octet-stream"))
        rule.onAllNodes(rings).assertCountEquals(0)
        // The links keep the order the files were picked in and carry their exact byte sizes.
        assertEquals(listOf("a.txt" to 11L, "b.bin" to 3000L), host.page().links.map { it.name to it.size })
    }

    @Test
    fun cancelStopsARunningUpload() {
        host.button("add").performClick()
        // 1 MiB through SlowStream is 1024 pauses of 100 ms, about 102 s, so the upload is surely
        // still running when cancel is clicked.
        host.pick(listOf("slow.bin" to Supplier<InputStream> { Screens.SlowStream(ByteArray(1 shl 20).inputStream()) }))
        // Exactly one ring means the slow row is mid-upload and its cancel button is present.
        host.await { shows("slow.bin") && rule.onAllNodes(rings).fetchSemanticsNodes().size == 1 }
        host.rowButton("slow.bin").performClick()
        host.await { !shows("slow.bin") }
        assertEquals(0, host.page().links.size)
    }

    @Test
    fun aFileThatCannotBeReadIsDroppedAndTheNextStored() {
        host.button("add").performClick()
        // Throws on the very first byte, so nothing of this file can be stored.
        val unreadable = Supplier<InputStream> { object : InputStream() { override fun read(): Int = throw IOException("gone") } }
        host.pick(listOf("lost.bin" to unreadable, "next.txt" to Supplier<InputStream> { ByteArray(4).inputStream() }))
        host.await { shows("next.txt") && rule.onAllNodes(rings).fetchSemanticsNodes().isEmpty() }
        host.settle()
        assertFalse(shows("lost.bin"))
        assertEquals(listOf("next.txt"), host.page().links.map { it.name })
        val work = WorkManager.getInstance(rule.activity).getWorkInfosByTag(UploadFilesWorker.getTag()).get()
        // single() also requires that both picked files ran under one work item with the tag; that
        // item ends FAILED even though next.txt was stored.
        assertEquals(WorkInfo.State.FAILED, work.single().state)
    }

    @Test
    fun swipeRemovesAFile() {
        add("gone.txt" to ByteArray(5), "kept.txt" to ByteArray(6))
        // Swipes from the right edge to x 0 along the row's centre line.
        host.swipeAway("gone.txt")
        host.await { !shows("gone.txt") }
        host.settle()
        assertTrue(shows("kept.txt"))
        assertEquals(listOf("kept.txt"), host.page().links.map { it.name })
    }

    @Test
    fun resetAsksAndClearsOnlyOnOk() {
        add("keep.txt" to ByteArray(4))
        host.button("reset").performClick()
        // Cancel must dismiss the dialog and leave the file in place; the check below covers both.
        host.click("Cancel")
        host.settle()
        assertTrue(shows("keep.txt") && !shows("Remove all shared files and start a fresh homepage?"))
        host.button("reset").performClick()
        host.click("OK")
        host.await { !shows("keep.txt") }
        assertEquals(0, host.page().links.size)
    }

    @Test
    fun informationShowsTheQrCodeAndThePeerId() {
        host.button("info").performClick()
        host.settle()
        host.node("QR code of the relay link").assertIsDisplayed()
        host.node(host.model().peerId().encoded()).assertIsDisplayed()
    }

    @Test
    fun relaysListTheRelayTheNodeReservedWith() {
        // Waits for the relay reservation first, otherwise the sheet could open before the relay
        // is listed.
        host.await { Relays.isAvailable() }
        host.button("relays").performClick()
        host.settle()
        assertTrue(shows("Relays") && shows(relay.address.peerId.encoded()))
    }

    @Test
    fun connectionsListAPeerThatFetched() {
        // Resolving the homepage opens a connection to the node that stays open until use{} closes
        // the client, so the peer's identity is listed while the sheet is open.
        Clients.create().use { peer ->
            peer.resolve(URI(host.model().homepage()))
            host.button("connections").performClick()
            host.settle()
            assertTrue(shows("Connections") && shows(peer.identity.encoded()))
        }
    }

    @Test
    fun homepageListsTheFilesAndFollowsALink() {
        add("page.txt" to "hello page".toByteArray())
        host.button("homepage").performClick()
        // host.loads fills only because await calls serveWebViews on every round.
        host.await { host.loads.isNotEmpty() }
        assertTrue(host.loads.values.last().text.contains(">page.txt</a>"))
        // followLink loads the href and has the client answer it at once, so the last load is now
        // the file's.
        host.followLink("page.txt")
        assertEquals("hello page", host.loads.values.last().text)
        assertEquals("text/plain", host.loads.values.last().mimeType)
    }

    @Test
    fun aLinkForANewWindowOpensInTheAppThatViewsIt() {
        host.button("homepage").performClick()
        host.await { host.loads.isNotEmpty() }
        val view = host.loads.keys.last()
        // a script's window.open has no link under the hit: nothing opens
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null))
        // With no anchor under the hit test, onCreateWindow returns false and no window is
        // created.
        assertFalse(shadowOf(view).webChromeClient.onCreateWindow(view, false, false, Message()))
        val url = "https://example.org/"
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url))
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        // Registers an activity that resolves a VIEW intent for the URL; with
        // checkActivities(true), starting an intent that nothing resolves throws, so the app's
        // intent must match this one.
        shadowOf(rule.activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser)
        shadowOf(rule.activity.application).checkActivities(true)
        // The third argument marks the request as a user gesture.
        shadowOf(view).webChromeClient.onCreateWindow(view, false, true, Message())
        // nextStartedActivity is the intent the app passed to startActivity.
        assertEquals(url, shadowOf(rule.activity.application).nextStartedActivity.dataString)
    }

    @Test
    fun pullRefreshesTheNode() {
        val lite = host.model().lite
        // more peers than the refresh keeps, at a port no datagram goes to
        repeat(101) { lite.peerStore.add(PeerAddr(PeerIdentity(Random.nextBytes(32)), byteArrayOf(127, 0, 0, 1), 0)) }
        // swipeDown from 30 % to 90 % of the root's height, the pull gesture.
        host.pull()
        // well before the 30-minute timer's first refresh, 5 s after the start
        host.await(3000) { lite.peers.size <= 100 }
    }

    @Test
    fun theScreenLeavesNoNetworkCallbackNorRefreshTimerBehind() {
        // The shadow ConnectivityManager records every callback the app registers.
        val manager = shadowOf(rule.activity.getSystemService(ConnectivityManager::class.java))
        // Counts java.util.Timer threads, which are named "Timer-N" by default.
        fun timers() = Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") }
        // The baseline includes the timer of the screen that is already open.
        val timers = timers()
        // Recreation destroys and recreates the Activity; a count of exactly one then shows the
        // old callback was unregistered.
        rule.activityRule.scenario.recreate()
        assertEquals(1, manager.networkCallbacks.size)
        rule.activityRule.scenario.close()
        assertEquals(0, manager.networkCallbacks.size)
        // A cancelled Timer's thread ends on its own schedule, so the drop by one is awaited
        // rather than asserted at once.
        host.await(5000) { timers() == timers - 1 }
    }

    @Test
    fun networkChangesSetTheState() {
        val model = host.model()
        host.await { Relays.isAvailable() }
        host.network(false)
        // The lost callback sets the state synchronously, so it is checked without waiting.
        assertEquals(3, model.connectionType)
        // the state as each write leaves it
        val states = CopyOnWriteArrayList<Int>()
        // Fires on every snapshot state write, so values that stand only briefly are kept even
        // though the await below sees only the last one.
        val observer = Snapshot.registerGlobalWriteObserver { states.add(model.connectionType) }
        host.network(true)
        // the reconnect's refresh finds the relay held
        host.await { model.connectionType == ReachabilityRes.relays }
        observer.dispose()
        // The reconnect must have written 0 at some point on its way to the relays state.
        assertTrue(0 in states)
    }

    /**
     * Created when the class loads, before any rule builds AppHost, and shared by every test in
     * the class.
     */
    companion object {
        /** A stand-in peer of the network, the app's bootstrap peer and relay. */
        private val relay = StubPeer()

        @JvmStatic
        @AfterClass
        fun closeRelay() = relay.close()
    }
}
