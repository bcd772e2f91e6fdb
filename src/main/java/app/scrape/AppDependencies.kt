/*
 * Bundles the Android context, a PostExecutionThread and a DataUtils instance into one object to
 * pass around.
 */
package app.scrape

import android.content.Context
import com.code.data.utils.DataUtils
import app.executor.PostExecutionThread

class AppDependencies(
    val context: Context,
    val postExecutionThread: PostExecutionThread,
    val dataUtils: DataUtils
)
