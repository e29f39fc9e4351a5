/*
 * Collects small helpers with no shared state: log wrappers, files in a temp folder under the
 * cache, lookups of a provider's name and size with fallbacks, choices of file names and types,
 * and the texts and icons used for display.
 */
package utils

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import app.core.Page
import app.peer.PeerAddr
import data.FileInfo
import threads.odin.R
import java.io.File
import java.net.InetAddress
import java.net.URLConnection
import java.util.Locale

/**
 * Logging, the temporary lists of picked files, what a picked file's provider tells of it, and
 * the texts and icons the app shows for files and peers.
 */
object Utils {

    fun error(tag: String, throwable: Throwable) {
        // A throwable without a message is logged under its class name.
        Log.e(tag, throwable.message ?: throwable.javaClass.name, throwable)
    }

    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    /** A fresh homepage page, with no files. */
    fun newEntry(): Page = Page(emptyList())

    /**
     * Creates the folder if it is missing, on every call.
     */
    private fun tempDir(context: Context): File = File(context.cacheDir, "temp").apply { mkdirs() }

    /** A new file for a list of picked uris; [getFile] finds it again by its name. */
    fun tempFile(context: Context): File = File.createTempFile("uris", ".txt", tempDir(context))

    /**
     * Only builds the path; the file need not exist.
     */
    fun getFile(context: Context, name: String): File = File(tempDir(context), name)

    private fun <T> queryColumn(context: Context, uri: Uri, column: String, read: (Cursor, Int) -> T): T? =
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(column)
            // Null when the provider gives no cursor, lacks the column, has no row or stores null
            // there; the cursor is closed in every case.
            if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) read(cursor, index) else null
        }

    /** The name the provider gives, else the last segment of the uri. */
    fun getDisplayName(context: Context, uri: Uri): String =
        queryColumn(context, uri, OpenableColumns.DISPLAY_NAME) { cursor, index -> cursor.getString(index) }
            ?: uri.lastPathSegment ?: uri.toString()

    fun getType(context: Context, uri: Uri): String? = context.contentResolver.getType(uri)

    /** The size the provider gives, else 0. */
    fun getSize(context: Context, uri: Uri): Long =
        queryColumn(context, uri, OpenableColumns.SIZE) { cursor, index -> cursor.getLong(index) } ?: 0L

    /** The name itself when no other has it, else the first free "base (n).ext". */
    fun uniqueName(names: MutableList<String>, name: String): String {
        // For example, with "a.txt" and "a (1).txt" taken, "a.txt" becomes "a (2).txt".
        if (!names.contains(name)) return name
        val dot = name.lastIndexOf('.')
        // A leading dot does not start an extension, so ".profile" becomes ".profile (1)".
        val base = if (dot > 0) name.substring(0, dot) else name
        val ext = if (dot > 0) name.substring(dot) else ""
        var n = 1
        while (names.contains("$base ($n)$ext")) n++
        return "$base ($n)$ext"
    }

    /** The provider's type when it gives one, else the type of the name's extension. */
    fun getMimeType(type: String?, name: String): String {
        // A blank type counts as no type.
        if (!type.isNullOrBlank()) return type
        // A name whose extension gives no type falls back to application/octet-stream.
        return URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
    }

    fun mediaIcon(mimeType: String): Int = when {
        mimeType.startsWith("image/") -> R.drawable.media_image
        mimeType.startsWith("video/") -> R.drawable.media_video
        mimeType.startsWith("audio/") -> R.drawable.media_audio
        mimeType.startsWith("text/") -> R.drawable.media_text
        else -> R.drawable.media_file
    }

    /**
     * Keeps the part after the last slash; a name without a slash stays whole.
     */
    fun fileName(name: String): String = name.substringAfterLast('/')

    fun fileSize(size: Long): String {
        if (size < 1024) return "$size B"
        var value = size.toDouble()
        var unit = -1
        // 1536 gives "1.5 KB" and 5368709120 gives "5.0 GB"; the loop stops at T, so larger sizes
        // stay in TB.
        while (value >= 1024 && unit < 3) {
            value /= 1024
            unit++
        }
        // Locale.ROOT keeps the decimal separator a dot in every locale.
        return String.format(Locale.ROOT, "%.1f %sB", value, "KMGT"[unit])
    }

    fun fileDetails(fileInfo: FileInfo): String =
        fileSize(fileInfo.size()) + " · " + fileInfo.mimeType()

    /**
     * getByAddress throws UnknownHostException unless the address has 4 or 16 bytes.
     */
    fun address(peerAddr: PeerAddr): String = InetAddress.getByAddress(peerAddr.address).hostAddress!!
}
