package app.core

import java.io.FilterInputStream
import java.io.InputStream

/** What a block holds: a file ([Fid]), a page of links ([Page]) or raw data ([Raw]). */
sealed class Data {
    open val isDirectory: Boolean get() = false
    open val isRaw: Boolean get() = false
}

/** A stored file: its block id, name, size in bytes and the ids of its raw blocks, in order. */
class Fid(val id: Long, val name: String, val size: Long, val blocks: List<Long>) : Data()

/** A page: the files it lists. */
class Page(val links: List<Link>) : Data() {
    override val isDirectory get() = true
}

/** One entry of a page: a file's name, block id, size and mime type. */
data class Link(val name: String, val id: Long, val size: Long, val mimeType: String)

/** A part of a file's content. */
class Raw(val bytes: ByteArray) : Data() {
    override val isRaw get() = true
}

/** The content of a file, read block by block. */
class ByteStream(input: InputStream) : FilterInputStream(input)
