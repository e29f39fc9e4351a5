/*
 * Deletes one file in the background. delete queues a one-time work request carrying the row's
 * idx; doWork then removes the stored blocks under the row's name, deletes the row and queues a
 * page rebuild.
 */
package threads.odin.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import core.LiteFactory
import threads.odin.data.Files

/** Removes a row of the file list and its blocks, then has the homepage page rebuilt. */
class DeleteFileWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // A missing idx reads as 0, which no AUTOINCREMENT row has, so only the page rebuild takes
        // place.
        val idx = inputData.getLong(IDX, 0L)
        val files = Files.getInstance(applicationContext)
        // The row is read before it is deleted, because the block store removes by the row's name.
        files.fileInfo(idx)?.let { LiteFactory.create(applicationContext).blockStore.remove(it.name()) }
        files.delete(idx)
        InitPageWorker.enqueue(applicationContext)
        return Result.success()
    }

    companion object {
        private const val IDX = "idx"

        fun delete(context: Context, idx: Long) {
            WorkManager.getInstance(context).enqueue(
                OneTimeWorkRequest.Builder(DeleteFileWorker::class.java)
                    .setInputData(Data.Builder().putLong(IDX, idx).build())
                    .build()
            )
        }
    }
}
