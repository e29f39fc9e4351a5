package app.store

import app.core.Fid
import app.core.Page
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.file.Files
import java.util.concurrent.ThreadLocalRandom

/**
 * The blocks a node serves, one file each in [dir] (named by the block id), with the id of the
 * latest page in `latest` and each stored file's id under `names/<hex of its name>`.
 *
 * A file is stored with [store] (its content split into raw blocks, then a [Fid] block listing
 * them); the homepage is stored with [put]: `put(Page(listOf(Link(name, fid.id, fid.size, mime))))`
 * writes the page and makes it the latest one, the page a peer gets for an empty request.
 */
class BlockStore(private val dir: File = Files.createTempDirectory("blocks").toFile()) {
    private val names = File(dir, "names")
    private val latest = File(dir, "latest")

    init {
        names.mkdirs()
    }

    fun latestId(): Long? = if (latest.exists()) latest.readText().toLong() else null

    operator fun get(id: Long): ByteBuffer? = block(id).takeIf { it.exists() }?.let { ByteBuffer.wrap(it.readBytes()) }

    /** Stores the page and makes it the latest one, in place of the previous latest page; returns its id. */
    @Synchronized
    fun put(page: Page): Long {
        val id = write(BlockReader.PAGE) { out ->
            out.writeInt(page.links.size)
            for (link in page.links) {
                out.writeUTF(link.name)
                out.writeLong(link.id)
                out.writeLong(link.size)
                out.writeUTF(link.mimeType)
            }
        }
        latestId()?.let { block(it).delete() }
        latest.writeText(id.toString())
        return id
    }

    /** Stores the content of [input] as the file [name]. */
    fun store(name: String, input: InputStream): Fid {
        val blocks = mutableListOf<Long>()
        var size = 0L
        val chunk = ByteArray(BLOCK_SIZE)
        while (true) {
            val read = input.readNBytes(chunk, 0, chunk.size)
            if (read == 0) break
            blocks.add(write(BlockReader.RAW) { it.write(chunk, 0, read) })
            size += read
        }
        val id = write(BlockReader.FID) { out ->
            out.writeUTF(name)
            out.writeLong(size)
            out.writeInt(blocks.size)
            blocks.forEach { out.writeLong(it) }
        }
        nameFile(name).writeText(id.toString())
        return Fid(id, name, size, blocks)
    }

    /** The stored file [name], or null. */
    fun fid(name: String): Fid? = nameFile(name).takeIf { it.exists() }?.let { file ->
        val id = file.readText().toLong()
        BlockReader.read({ get(it)!!.array() }, id) as Fid
    }

    /** Removes the file [name] and its blocks. */
    fun remove(name: String) {
        val fid = fid(name) ?: return
        fid.blocks.forEach { block(it).delete() }
        block(fid.id).delete()
        nameFile(name).delete()
    }

    @Synchronized
    fun clear() {
        dir.listFiles()?.forEach { it.deleteRecursively() }
        names.mkdirs()
    }

    private fun block(id: Long) = File(dir, id.toString())

    private fun nameFile(name: String) = File(names, name.toByteArray().joinToString("") { "%02x".format(it) })

    private fun write(type: Int, body: (DataOutputStream) -> Unit): Long {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { out ->
            out.writeByte(type)
            body(out)
        }
        while (true) {
            val id = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE)
            val file = block(id)
            if (file.createNewFile()) {
                file.writeBytes(bytes.toByteArray())
                return id
            }
        }
    }

    companion object {
        const val BLOCK_SIZE = 1 shl 18
    }
}
