/*
 * Adapts a framework SQLiteProgram to the SupportSQLiteProgram interface by forwarding every bind,
 * clear and close call unchanged to `delegate`. Bind indexes keep SQLite's 1-based numbering, so
 * the first placeholder is index 1.
 */
package app.database.sqlite

import android.database.sqlite.SQLiteProgram
import androidx.sqlite.db.SupportSQLiteProgram as SqlProgram

@Suppress("Deprecation")
open class FrameworkSqliteProgram(@JvmField val delegate: SQLiteProgram) : SqlProgram {
    override fun bindBlob(index: Int, value: ByteArray) {
        delegate.bindBlob(index, value)
    }
    override fun bindLong(index: Int, value: Long) {
        delegate.bindLong(index, value)
    }
    override fun close() {
        delegate.close()
    }
    override fun bindNull(index: Int) {
        delegate.bindNull(index)
    }
    override fun bindString(index: Int, value: String) {
        delegate.bindString(index, value)
    }
    override fun bindDouble(index: Int, value: Double) {
        delegate.bindDouble(index, value)
    }
    /**
     * Removes all bound values, leaving every placeholder unbound.
     */
    override fun clearBindings() {
        delegate.clearBindings()
    }
}
