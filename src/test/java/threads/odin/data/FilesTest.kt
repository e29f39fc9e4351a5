/*
 * Checks the Files store of a fresh application: inserted rows keep their work id and show among
 * the pending names, updateSize records the size and clears the work id, and reset leaves neither
 * the list nor a lookup by index with a row.
 */
package threads.odin.data

import data.FileInfo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import threads.odin.freshApp
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class FilesTest {
    @Test
    fun sizeUpdateEndsTheWorkAndResetEmpties() = runBlocking {
        freshApp()
        val files = Files.getInstance(RuntimeEnvironment.getApplication())
        val work = UUID.randomUUID()
        val idx = files.insert(FileInfo(0, "a.txt", "text/plain", 0, work.toString(), 3))
        files.insert(FileInfo(0, "b.txt", "text/plain", 0, null, 5))
        assertEquals(work, files.fileInfos().first()[0].workId())
        // Both names are pending, the second even though it was inserted without a work id.
        assertEquals(listOf("a.txt", "b.txt"), files.getPendingNames())
        files.updateSize(idx, 42)
        val row = files.fileInfos().first()[0]
        assertEquals(42L to null, row.size() to row.workId())
        files.reset()
        assertEquals(emptyList<FileInfo>(), files.fileInfos().first())
        assertNull(files.fileInfo(idx))
    }
}
