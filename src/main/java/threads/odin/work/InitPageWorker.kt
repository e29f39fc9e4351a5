/*
 * Rebuilds the homepage page in the background from the file table and the block store; enqueue
 * chains the requests under one unique name.
 */
package threads.odin.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.core.Link
import app.core.Page
import core.LiteFactory
import threads.odin.data.Files

/**
 * Builds the homepage page from the stored rows of the file list and puts it in the block store
 * as the latest page. Runs one at a time, in the order asked.
 */
class InitPageWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val store = LiteFactory.create(applicationContext).blockStore
        // Rows that have a workId(), and rows for which the store has no fid, are left out of the
        // page.
        val links = Files.getInstance(applicationContext).fileInfoList()
            .filter { it.workId() == null }
            .mapNotNull { row -> store.fid(row.name())?.let { Link(row.name(), it.id, it.size, row.mimeType()) } }
        store.put(Page(links))
        return Result.success()
    }

    companion object {
        private val TAG: String = InitPageWorker::class.java.simpleName

        fun enqueue(context: Context) {
            // APPEND_OR_REPLACE runs a new request after those already queued; if the chain before
            // it failed or was cancelled, the new request starts a fresh chain instead.
            WorkManager.getInstance(context).enqueueUniqueWork(
                TAG, ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequest.Builder(InitPageWorker::class.java).build()
            )
        }
    }
}
