/*
 * Builds WebResourceResponse objects for the web view from a LiteNode. A resolved Page becomes a
 * generated HTML listing, any other result is streamed from the node, and failures become a 500
 * plain text response.
 */
package web

import android.text.Html
import android.webkit.WebResourceResponse
import app.core.Fid
import app.core.Page
import app.lite.LiteNode
import utils.Utils
import java.io.ByteArrayInputStream
import java.net.URI

/** The responses the app's web view gets for `pns://` URIs. */
object WebResponses {

    /** A page as HTML with `pns://` links to its files, a file as its mime type and bytes. */
    fun load(client: LiteNode, uri: URI): WebResourceResponse {
        val data = client.resolve(uri)
        if (data is Page) {
            val html = StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><ul>")
            for (link in data.links) {
                // Resolving an absolute path against the page URI keeps its scheme and host, so
                // each link points at the same node with the link id as its path.
                html.append("<li><a href=\"").append(uri.resolve("/" + link.id)).append("\">")
                    .append(Html.escapeHtml(link.name)).append("</a> ")
                    .append(Utils.fileSize(link.size)).append("</li>")
            }
            html.append("</ul></body></html>")
            return response("text/html", 200, "OK", html.toString().toByteArray())
        }
        // Only a Fid's name gives a type; any other result is sent as generic bytes.
        val mimeType = if (data is Fid) Utils.getMimeType(null, data.name) else "application/octet-stream"
        // This constructor sets no status or headers. The stream comes from a second call to the
        // node rather than from the resolved data.
        return WebResourceResponse(mimeType, null, client.openStream(uri))
    }

    /** A plain text error response with the failure's message. */
    fun failure(throwable: Throwable): WebResourceResponse =
        response("text/plain", 500, "Error", (throwable.message ?: throwable.javaClass.name).toByteArray())

    /**
     * Every generated body is declared UTF-8 and carries no extra headers.
     */
    private fun response(mimeType: String, status: Int, reason: String, bytes: ByteArray) =
        WebResourceResponse(mimeType, "UTF-8", status, reason, emptyMap(), ByteArrayInputStream(bytes))
}
