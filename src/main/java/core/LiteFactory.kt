/*
 * Builds the app's single LiteNode on first use and hands that same instance to every later
 * caller. create moves to the IO dispatcher and, under the object's monitor, loads or makes the
 * key pair, reads the bootstrap setting and opens the block store, so racing callers never build
 * two nodes.
 */
package core

import android.content.Context
import app.lite.LiteNode
import app.lite.newKeyStore
import app.peer.KeyStore
import app.peer.PeerAddrList
import app.peer.peerAddrFromUri
import app.store.BlockStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.net.URI

/**
 * The app's one node: its key pair is kept across starts in the app's files, its blocks too, and
 * its bootstrap peers are the `pns://` peer addresses (separated by white space) of the setting
 * "bootstrap" in the shared preferences "settings". Its pns server listens on a free port.
 */
object LiteFactory {
    const val SETTINGS = "settings"
    const val BOOTSTRAP = "bootstrap"

    @Volatile
    private var lite: LiteNode? = null

    suspend fun create(context: Context): LiteNode = withContext(Dispatchers.IO) {
        synchronized(this@LiteFactory) {
            // A later caller finds the stored node, so the keys file is read or written only once
            // per process.
            lite ?: LiteNode(
                keys = keys(File(context.filesDir, "keys")),
                bootstrap = bootstrap(context),
                blockStore = BlockStore(File(context.filesDir, "blocks"))
            ).also { lite = it }
        }
    }

    /**
     * The file holds a length-prefixed private key followed by a length-prefixed public key; a new
     * pair is written in that same layout so the next start reads it back.
     */
    private fun keys(file: File): KeyStore {
        if (file.exists()) {
            DataInputStream(file.inputStream()).use { input ->
                return KeyStore(ByteArray(input.readInt()).also(input::readFully),
                    ByteArray(input.readInt()).also(input::readFully))
            }
        }
        val keys = newKeyStore()
        DataOutputStream(file.outputStream()).use { out ->
            out.writeInt(keys.privateKey.size)
            out.write(keys.privateKey)
            out.writeInt(keys.publicKey.size)
            out.write(keys.publicKey)
        }
        return keys
    }

    private fun bootstrap(context: Context): PeerAddrList {
        // A missing setting reads as the empty default, which yields an empty peer list.
        val setting = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(BOOTSTRAP, "")!!
        return PeerAddrList().apply {
            // Splitting text with leading white space gives an empty first token, hence the
            // filter; addresses that peerAddrFromUri maps to null are skipped, while a malformed
            // URI makes URI.create throw.
            setting.split(Regex("\\s+")).filter { it.isNotEmpty() }
                .forEach { peerAddrFromUri(URI.create(it))?.let(::add) }
        }
    }
}
