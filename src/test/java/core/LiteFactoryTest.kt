/*
 * Runs under Robolectric. It stores two bootstrap URIs in the settings, creates a node
 * configuration from the app, and checks the bootstrap list. It then checks that the identity is
 * the same on a second create, with freshApp run before, between and after the starts.
 */
package core

import android.content.Context
import app.peer.PeerAddr
import app.peer.PeerIdentity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import threads.odin.freshApp
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class LiteFactoryTest {
    @Test
    fun theKeysStayAcrossStartsAndTheBootstrapPeersComeFromTheSetting() = runBlocking {
        freshApp()
        val app = RuntimeEnvironment.getApplication()
        val peers = List(2) { PeerAddr(PeerIdentity(Random.nextBytes(32)), byteArrayOf(127, 0, 0, 1), 4001 + it) }
        app.getSharedPreferences(LiteFactory.SETTINGS, Context.MODE_PRIVATE).edit()
            .putString(LiteFactory.BOOTSTRAP, " ${peers[0].toUri()}\n${peers[1].toUri()} ").commit()
        val first = LiteFactory.create(app)
        assertEquals(peers, first.bootstrap)
        freshApp()
        // Getting the same identity across creates shows the keys are kept between starts.
        assertEquals(first.identity, LiteFactory.create(app).identity)
        freshApp()
    }
}
