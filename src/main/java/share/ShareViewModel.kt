/*
 * Holds the Compose state for a sharing screen and drives a lite node. The init block launches a
 * coroutine that creates the node, starts the relay manager, schedules a periodic refresh and
 * enqueues page initialisation. A refresh can come from the timer, a new thread or a suspend call;
 * it takes a lock without waiting, so overlapping refreshes are skipped, and it sets reachability
 * from relay availability. Uploads, deletes and resets are handed to workers or background
 * threads, and onCleared stops the relays and cancels the timer. `lite` is lateinit, so any method
 * that touches it depends on that init coroutine having assigned it first.
 */
package share

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

import core.LiteFactory
import core.RelayManager
import utils.Utils

import data.FileInfo

import app.lite.LiteNode
import node.Relays

import app.peer.PeerAddrList

import res.ReachabilityRes

import java.io.PrintStream
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.thread

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import threads.odin.data.Files
import threads.odin.work.DeleteFileWorker
import threads.odin.work.InitPageWorker
import threads.odin.work.UploadFilesWorker

class ShareViewModel(application: Application) :
    AndroidViewModel(application) {
    private val files: Files
    private val relayManager: RelayManager
    /**
     * Guards refreshLite; because it is only taken with tryLock, a second concurrent refresh
     * returns at once instead of waiting.
     */
    private val lock: Lock = ReentrantLock()
    private val timer = Timer()

    enum class Reachability { UNKNOWN, LOCAL, RELAYS }

    private val connectionTypeState: MutableIntState = mutableIntStateOf(ReachabilityRes.unknown)
    private val pending: MutableState<Boolean> = mutableStateOf(false)
    private val uploading: MutableState<Boolean> = mutableStateOf(false)

    private val loading: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Assigned inside the coroutine launched in init; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lite: LiteNode

    init {
        files = Files.getInstance(application)
        relayManager = RelayManager.getInstance(application)
        viewModelScope.launch {
            lite = LiteFactory.create(application)
            relayManager.start(lite)
            // The first refresh runs after 5000 ms and then every 1800000 ms (30 minutes), on the
            // Timer's own thread rather than the main thread.
            timer.schedule(RefreshTask(), 5000, 1800000)

            InitPageWorker.enqueue(getApplication<Application>())
        }
    }

    fun setConnectionType(type: Int) {
        connectionTypeState.intValue = type
    }

    fun setLoading(value: Boolean) {
        loading.value = value
    }


    fun setPending(value: Boolean) {
        pending.value = value
    }

    fun setUploading(value: Boolean) {
        uploading.value = value
    }


    private inner class RefreshTask : TimerTask() {
        override fun run() {
            refreshLite()
        }
    }

    private fun toConnectionType(reachability: Reachability): Int {
        return when (reachability) {
            Reachability.UNKNOWN -> ReachabilityRes.unknown
            Reachability.LOCAL -> ReachabilityRes.local
            Reachability.RELAYS -> ReachabilityRes.relays
        }
    }

    /**
     * Fills the pixels row by row at index y * width + x; for example, with width 250, pixel (3,
     * 2) lands at 503. Set bits become black and unset bits white.
     */
    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    private fun encodeQr(content: String): Bitmap {
        val writer = QRCodeWriter()
        // Asks for 250 by 250, but toBitmap takes its size from the returned matrix rather than
        // assuming these numbers.
        val matrix = writer.encode(content, BarcodeFormat.QR_CODE, 250, 250)
        return toBitmap(matrix)
    }

    private fun refreshLite() {
        // If another refresh holds the lock, this call does nothing at all, and the loading flag
        // is left untouched.
        if (lock.tryLock()) {
            try {
                setLoading(true)
                lite.tune(100, 120)
                updateFromNetwork()
            } catch (throwable: Throwable) {
                Utils.error(TAG, throwable)
            } finally {
                setLoading(false)
                lock.unlock()
            }
        }
    }

    val connectionType: Int
        get() = connectionTypeState.intValue
    val isLoading: Boolean
        get() = loading.value
    val isPending: Boolean
        get() = pending.value
    val isUploading: Boolean
        get() = uploading.value

    fun getLocalUri(): Uri {
        return Uri.parse(lite.localAddress().toUri().toString())
    }

    fun getRelayUri(): Uri {
        return Uri.parse(lite.relayAddress().link().toString())
    }

    /**
     * Starts a new thread on every call; calls that overlap are dropped by the lock in
     * refreshLite.
     */
    fun refreshLiteAsync() {
        thread {
            refreshLite()
        }
    }

    /**
     * Empties the store, puts one fresh entry and then resets files, all on a plain thread that
     * does not take the refresh lock.
     */
    fun resetShareAsync() {
        thread {

            val store = lite.store()
            store.clear()
            store.put(Utils.newEntry())
            files.reset()
        }

    }

    fun getLocalModel(): PeerAddrList {
        return lite.localAddrs()
    }


    fun getRelayModel(): PeerAddrList {
        return lite.relayAddrs()
    }

    fun setReachability(reachability: Reachability) {
        setConnectionType(toConnectionType(reachability))
    }


    fun getStorageInfo() = files.fileInfoDao().fileInfos()

    /**
     * When relays are not available the result is LOCAL, otherwise RELAYS; this method never sets
     * UNKNOWN.
     */
    fun updateFromNetwork() {
        if (!Relays.isAvailable()) {
            setReachability(Reachability.LOCAL)
        } else {
            setReachability(Reachability.RELAYS)
        }
    }


    /**
     * Cancelling the timer means no further RefreshTask runs after the model is cleared.
     */
    override fun onCleared() {
        Utils.info(TAG, "onCleared")
        super.onCleared()
        relayManager.stop()
        timer.cancel()
    }

    fun createRelayQr(): Bitmap {
        val relayUri = getRelayUri()
        return encodeQr(relayUri.toString())
    }


    /**
     * The insert finishes before InitPageWorker is enqueued, so the worker runs after the new row
     * is stored.
     */
    fun uploadFileInfo(fileInfo: FileInfo) {
        viewModelScope.launch {
            val dao = files.fileInfoDao()
            dao.insert(fileInfo)
            InitPageWorker.enqueue(
                getApplication<Application>()
            )
        }
    }

    fun uploadUris(uris: List<Uri>) {
        viewModelScope.launch {
            // With an empty list nothing is written and no worker is enqueued.
            if (uris.isNotEmpty()) {
                // Write the stuff to a file
                val file = Utils.tempFile(
                    getApplication<Application>()
                )
                try {
                    // Writes one URI string per line. If writing fails, the error is logged and
                    // the worker is still enqueued with the file as far as it was written.
                    PrintStream(file).use { out ->
                        for (uri in uris) {
                            out.println(uri.toString())
                        }
                    }
                } catch (throwable: Throwable) {
                    Utils.error(TAG, throwable)
                }
                UploadFilesWorker.enqueue(getApplication<Application>(), file)
            }
        }
    }

    private val resetDialog: MutableState<Boolean> = mutableStateOf(false)

    fun setResetVisible(visible: Boolean) {
        resetDialog.value = visible
    }

    fun resetVisible(): Boolean = resetDialog.value

    fun removeFile(fileInfo: FileInfo) {
        DeleteFileWorker.delete(getApplication<Application>(), fileInfo.idx())
    }

    fun peerId() = lite.identity

    fun homepage(): String = getLocalUri().toString()

    /**
     * Runs the blocking refresh on the IO dispatcher so suspend callers do not block the main
     * thread; the same lock still applies.
     */
    suspend fun refresh() = withContext(Dispatchers.IO) { refreshLite() }

    fun connections(): PeerAddrList = lite.connectedPeers

    companion object {
        private const val TAG = "StateModel"
    }
}
