package threads.odin.work

import app.store.BlockStore
import app.core.Fid
import data.FileInfo
import utils.Utils
import core.LiteFactory
import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import threads.odin.data.Files
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

/**
 * Worker that reads a list file holding one uri per line, stores each uri's content in the node's
 * block store, and records it in Files under this work's id.
 */
class UploadFilesWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {

        // Missing input throws IllegalStateException; buildWorkRequest always sets this key.
        val fileName = checkNotNull(inputData.getString("file"))

        val files = Files.getInstance(applicationContext)
        val node = LiteFactory.create(applicationContext)
        val blockStore = node.store()

        val file = Utils.getFile(applicationContext, fileName)
        val list = mutableListOf<String>()

        // Reading the list file and copying streams block, so the loop runs on the IO dispatcher.
        val stored = withContext(Dispatchers.IO) {
            UploadCoroutine(
                file, files, list,
                this@UploadFilesWorker, blockStore
            ).runWith()
        }

        // Upload failures are caught inside runWith; the work fails when a uri was not stored.
        return if (stored) Result.success() else Result.failure()
    }


    private class UploadCoroutine(
        private val file: File,
        private val files: Files,
        private val list: MutableList<String>,
        private val worker: UploadFilesWorker,
        private val blockStore: BlockStore
    ) {


        /** Stores each uri of the list file; false when one was not stored. */
        suspend fun runWith(): Boolean {

            val context = worker.applicationContext
            var stored = true


            try {
                // Every line read is added as is, including empty lines, until the reader reports
                // no more buffered input.
                BufferedReader(InputStreamReader(FileInputStream(file))).use { reader ->
                    while (reader.ready()) {
                        list.add(reader.readLine())
                    }
                }

                // A mutable copy, so names picked in this run are checked along with the pending
                // ones.
                val names = files.getPendingNames().toMutableList()

                for (uri in list) {
                    val uriCur = Uri.parse(uri)
                    val displayName = Utils.getDisplayName(context, uriCur)
                    val contentType = Utils.getType(context, uriCur)

                    // Because each chosen name is appended to names, two uris with the same
                    // display name are checked against each other as well as against pending
                    // records.
                    val name = Utils.uniqueName(names, displayName)
                    val type = Utils.getMimeType(contentType, displayName)
                    val size = Utils.getSize(context, uriCur)

                    // The size comes from the resolver first and is replaced by the stored Fid
                    // size once the copy succeeds.
                    val fileRecord = FileInfo(
                        0L, name, type,
                        0L, worker.id.toString(), size
                    )

                    // The record is inserted before the copy, so idx can drive either the size
                    // update or the delete.
                    val idx = files.insert(fileRecord)
                    try {
                        // runInterruptible lets cancelling the work interrupt the blocking store
                        // call, which then lands in the catch below.
                        val fid = runInterruptible { readStream(uriCur, name) }
                        files.updateSize(idx, fid.size)
                    } catch (e: Throwable) {
                        // drop the failed record; a cancelled work stops with the remaining uris,
                        // else the next uri is stored
                        try {
                            DeleteFileWorker.delete(context, idx)
                        } finally {
                            // The name stays reserved even if the delete throws; that throw then
                            // reaches the outer catch.
                            names.add(name)
                        }
                        // Only a cancelled coroutine leaves the loop here, skipping the remaining
                        // uris.
                        if (!currentCoroutineContext().isActive) break
                        stored = false
                        continue
                    }
                    names.add(name)

                }
            } catch (e: Throwable) {
                // Reached when the list file cannot be read or a per-uri cleanup throws; the error
                // is logged, the list file is still removed and a page refresh queued.
                try {
                    Utils.error(TAG, e)
                } finally {
                    file.delete()
                    InitPageWorker.enqueue(context)
                }
                return false
            }

            // The list file is removed once processed so it is not read again.
            file.delete()
            InitPageWorker.enqueue(context)
            return stored
        }

        /**
         * A null stream from the resolver fails checkNotNull, which the caller's per-uri catch
         * handles; use closes the stream after store returns.
         */
        private fun readStream(uri: Uri, name: String): Fid {
            val input =
                checkNotNull(worker.applicationContext.contentResolver.openInputStream(uri))

            input.use { inputStream ->
                return blockStore.store(name, inputStream)
            }
        }

    }

    companion object {
        /**
         * Used both as the log tag and as the work tag.
         */
        private val TAG: String = UploadFilesWorker::class.java.simpleName
        fun getTag(): String {
            return TAG
        }
        fun enqueue(context: Context, file: File) {
            // Plain enqueue, so several requests for the same list file can each be queued.
            WorkManager.getInstance(context).enqueue(buildWorkRequest(file))
        }

        private fun buildWorkRequest(file:File): OneTimeWorkRequest {
            val data = Data.Builder()
            // Only the name is passed; doWork resolves it again through Utils.getFile.
            data.putString("file", file.name)

            // The tag lets other code find or cancel these requests through getTag.
            return OneTimeWorkRequest.Builder(UploadFilesWorker::class.java)
                .addTag(getTag())
                .setInputData(data.build())
                .build()
        }
    }
}
