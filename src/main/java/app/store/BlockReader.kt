package app.store

import app.core.Data
import app.core.Fid
import app.core.Link
import app.core.Page
import app.core.Raw
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.InputStream
import java.io.SequenceInputStream
import java.util.Enumeration

/** Reads blocks (as [BlockStore] writes them) from a source that gives a block's bytes by id. */
object BlockReader {
    const val RAW = 0
    const val FID = 1
    const val PAGE = 2

    fun read(source: (Long) -> ByteArray, id: Long): Data {
        val bytes = source(id)
        val input = DataInputStream(ByteArrayInputStream(bytes, 1, bytes.size - 1))
        return when (bytes[0].toInt()) {
            RAW -> Raw(bytes.copyOfRange(1, bytes.size))
            FID -> Fid(id, input.readUTF(), input.readLong(), List(input.readInt()) { input.readLong() })
            PAGE -> Page(List(input.readInt()) { Link(input.readUTF(), input.readLong(), input.readLong(), input.readUTF()) })
            else -> throw IllegalStateException("Unknown block type ${bytes[0]}")
        }
    }

    /** The content of the file, each raw block fetched when the reader reaches it. */
    fun open(source: (Long) -> ByteArray, fid: Fid): InputStream {
        val blocks = fid.blocks.iterator()
        return SequenceInputStream(object : Enumeration<InputStream> {
            override fun hasMoreElements() = blocks.hasNext()
            override fun nextElement() = ByteArrayInputStream((read(source, blocks.next()) as Raw).bytes)
        })
    }
}
