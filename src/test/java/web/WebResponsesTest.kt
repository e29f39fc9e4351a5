/*
 * Runs a real node as server and a client against it: a file whose name needs escaping is stored,
 * and a page linking to it is put, then loading the node's URI gives HTML that escapes the name
 * and shows the size. Following the first href gives the file's bytes with its type, and a failure
 * becomes a 500 text/plain response carrying the exception's message.
 */
package web

import app.core.Link
import app.core.Page
import app.lite.LiteNode
import client.Clients
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class WebResponsesTest {
    @Test
    fun aPageLinksItsFilesAndAFileGivesItsBytes() {
        LiteNode().use { server ->
            Clients.create().use { client ->
                val fid = server.blockStore.store("a&b.txt", "hello".byteInputStream())
                server.blockStore.put(Page(listOf(Link(fid.name, fid.id, fid.size, "text/plain"))))
                val page = WebResponses.load(client, server.info.toUri())
                val html = page.data.readBytes().decodeToString()
                assertEquals("text/html", page.mimeType)
                assertTrue(html.contains(">a&amp;b.txt</a> 5 B"))
                val file = WebResponses.load(client, URI(Regex("href=\"([^\"]+)\"").find(html)!!.groupValues[1]))
                assertEquals("text/plain" to "hello", file.mimeType to file.data.readBytes().decodeToString())
            }
        }
    }

    @Test
    fun aFailureIsAnErrorWithItsMessage() {
        val response = WebResponses.failure(IllegalStateException("gone"))
        assertEquals(500, response.statusCode)
        assertEquals("text/plain" to "gone", response.mimeType to response.data.readBytes().decodeToString())
    }
}
