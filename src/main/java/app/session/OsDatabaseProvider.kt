/*
 * Lazily creates one OsDatabase from o_2() and the application context and returns it as os.
 * Double-checked locking on lock makes concurrent first reads build it only once, and the volatile
 * field lets the unlocked null check see a fully built instance.
 */
package app.session

import com.onesignal.session.internal.outcomes.impl.o_2
import database.Database
import database.DatabaseProvider
import services.AppContextSource

class OsDatabaseProvider(private val _application: AppContextSource) : DatabaseProvider {
    @Volatile
    private var osDatabase: OsDatabase? = null
    private val lock = Any()

    override val os: Database
        get() {
            if (osDatabase == null) {
                synchronized(lock) {
                    if (osDatabase == null) {
                        osDatabase = OsDatabase(o_2(), _application.appContext)
                    }
                }
            }
            return osDatabase!!
        }
}
