/*
 * Stores the file list in one SQLite table and exposes it both as one-off queries and as a flow.
 * Every write bumps the changes counter, and fileInfos maps each counter value to a fresh read of
 * all rows on the IO dispatcher. As a result, collectors get the rows when they start and again
 * after each write. getInstance hands out a single instance.
 */
package threads.odin.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import data.FileInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * The app's database of shared files, one row a file. Every change is announced to the flow of
 * [fileInfos], which then reads the rows again.
 */
class Files private constructor(context: Context) :
    SQLiteOpenHelper(context, "files.db", null, 1) {

    /**
     * A StateFlow conflates values, so a collector that falls behind reads once for several
     * changes; each read still sees the current rows.
     */
    private val changes = MutableStateFlow(0)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE files (idx INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, " +
                    "mimeType TEXT NOT NULL, cid INTEGER NOT NULL, work TEXT, size INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun fileInfoDao(): Files = this

    fun fileInfos(): Flow<List<FileInfo>> = changes.map { fileInfoList() }.flowOn(Dispatchers.IO)

    /**
     * The column numbers follow the CREATE TABLE order: idx, name, mimeType, cid, work, size.
     */
    fun fileInfoList(): List<FileInfo> = query("SELECT * FROM files ORDER BY idx") {
        FileInfo(
            it.getLong(0), it.getString(1), it.getString(2), it.getLong(3),
            if (it.isNull(4)) null else it.getString(4), it.getLong(5)
        )
    }

    /**
     * Reads every row and picks the one with this idx, or returns null when no row has it.
     */
    fun fileInfo(idx: Long): FileInfo? =
        fileInfoList().firstOrNull { it.idx() == idx }

    /** The names of all rows, stored or still being stored. */
    fun getPendingNames(): List<String> = query("SELECT name FROM files") { it.getString(0) }

    fun insert(fileInfo: FileInfo): Long {
        val values = ContentValues()
        values.put("name", fileInfo.name())
        values.put("mimeType", fileInfo.mimeType())
        values.put("cid", fileInfo.cid())
        values.put("work", fileInfo.work())
        values.put("size", fileInfo.size())
        // Returns the new row id, or -1 when SQLite rejects the insert; the counter moves either
        // way.
        return writableDatabase.insert("files", null, values).also { changed() }
    }

    /** Sets the stored size and ends the row's work. */
    fun updateSize(idx: Long, size: Long) = update(idx, ContentValues().apply {
        put("size", size)
        putNull("work")
    })

    fun delete(idx: Long) {
        writableDatabase.delete("files", "idx = ?", arrayOf(idx.toString()))
        changed()
    }

    fun reset() {
        writableDatabase.delete("files", null, null)
        changed()
    }

    private fun update(idx: Long, values: ContentValues) {
        writableDatabase.update("files", values, "idx = ?", arrayOf(idx.toString()))
        changed()
    }

    /**
     * Always changes the value, because a StateFlow skips a value equal to its current one.
     */
    private fun changed() = changes.update { it + 1 }

    private fun <T> query(sql: String, row: (Cursor) -> T): List<T> =
        readableDatabase.rawQuery(sql, null).use { cursor ->
            val list = ArrayList<T>()
            while (cursor.moveToNext()) list.add(row(cursor))
            list
        }

    companion object {
        @Volatile
        private var instance: Files? = null

        /**
         * Keeps the application context rather than the caller's, and builds the helper only once
         * even when called from several threads.
         */
        fun getInstance(context: Context): Files = synchronized(this) {
            instance ?: Files(context.applicationContext).also { instance = it }
        }
    }
}
