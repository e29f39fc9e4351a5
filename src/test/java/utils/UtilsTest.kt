/*
 * Checks the file helpers: uniqueName counts past numbered copies already present, and puts the
 * count before the extension or at the end when there is none; getMimeType takes the provider's
 * type unless it is null or blank, then the extension's, else application/octet-stream;
 * fileDetails divides by 1024 per unit with one decimal, e.g. 3 shl 19 = 1,572,864 bytes gives 1.5
 * MB, while 1023 stays in bytes.
 */
package utils

import data.FileInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import threads.odin.R

class UtilsTest {
    @Test
    fun uniqueNamesCountUpBeforeTheExtension() {
        val names = mutableListOf("a.txt", "a (1).txt", "b", ".env")
        assertEquals("c.txt", Utils.uniqueName(names, "c.txt"))
        assertEquals("a (2).txt", Utils.uniqueName(names, "a.txt"))
        assertEquals("b (1)", Utils.uniqueName(names, "b"))
        assertEquals(".env (1)", Utils.uniqueName(names, ".env"))
    }

    @Test
    fun mimeTypeIsTheProvidersElseTheExtensions() {
        assertEquals("image/png", Utils.getMimeType("image/png", "x.txt"))
        assertEquals("text/plain", Utils.getMimeType(null, "x.txt"))
        assertEquals("text/plain", Utils.getMimeType(" ", "x.txt"))
        assertEquals("application/octet-stream", Utils.getMimeType(null, "x"))
        assertEquals(R.drawable.media_video, Utils.mediaIcon("video/mp4"))
        assertEquals(R.drawable.media_file, Utils.mediaIcon("application/pdf"))
    }

    @Test
    fun detailsShowTheSizeAndType() {
        fun details(size: Long) = Utils.fileDetails(FileInfo(1, "a", "text/plain", 0, null, size))
        assertEquals("1023 B · text/plain", details(1023))
        assertEquals("1.0 KB · text/plain", details(1024))
        assertEquals("1.5 MB · text/plain", details(3L shl 19))
        assertEquals("2.0 TB · text/plain", details(2L shl 40))
    }
}
