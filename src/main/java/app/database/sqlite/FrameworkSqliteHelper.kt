/*
 * Defers creation of an OpenHelper until a database is first requested. The helper is built by the
 * lazy initializer `DispatchCallable(this, 7)` on the first read of `delegateLazy.value`. The
 * write-ahead-logging flag is always stored locally, and is forwarded only to a helper that
 * already exists.
 */
package app.database.sqlite

import android.content.Context
import app.container.ContainerBox
import app.database.SqlDatabase
import app.database.SqlOpenHelper
import app.gallery.DispatchCallable

/**
 * Opens the database through an [OpenHelper] that is only created on first use.
 */
class FrameworkSqliteHelper internal constructor(
    context: Context,
    override val databaseName: String?,
    @JvmField val callback: ContainerBox,
    @JvmField val ephemeral: Boolean,
    @JvmField val readOnly: Boolean,
) : SqlOpenHelper {
    @JvmField
    val context: Context = context
    private val delegateLazy = lazy(DispatchCallable(this, 7))

    @JvmField
    var writeAheadLoggingEnabled = false

    override fun setWriteAheadLoggingEnabled(enabled: Boolean) {
        // Checking isInitialized keeps a flag change from building the helper.
        if (delegateLazy.isInitialized()) {
            (delegateLazy.value as OpenHelper).setWriteAheadLoggingEnabled(enabled)
        }
        writeAheadLoggingEnabled = enabled
    }

    override val writableDatabase: SqlDatabase
        get() = (delegateLazy.value as OpenHelper).getDatabase(true)

    override fun close() {
        // If no database was ever opened, there is nothing to close and no helper is created.
        if (delegateLazy.isInitialized()) {
            (delegateLazy.value as OpenHelper).close()
        }
    }
}
