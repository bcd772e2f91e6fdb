// Fetch2 `requests` insert binder (mode 0 of the R8-merged RequestBinder); the Fetch2 engine is a stand-in,
// nothing of the app uses it (out.txt).
package app.download.db

import adapter.TextBindingAdapter

/**
 * Binds a DownloadInfo into 20 positional parameters. The column order matches the update binding
 * in RequestAdapterLib, but no trailing id is bound for a WHERE clause. Only mode 0 binds
 * anything; any other mode leaves the statement untouched.
 */
class RequestBinderLib(private val mode: Int) : TextBindingAdapter<Any>() {
    /**
     * Selects mode 0, the only mode that bindStatement handles.
     */
    constructor(holder: MultiTypeHolder) : this(0)

    override fun bindStatement(statement: I0.c_2, entity: Any) {
        when (mode) {
            0 -> {
                val info = entity as DownloadInfo
                statement.c(1, info.id.toLong())

                val namespace = info.namespace
                // A null text field goes to e with just the index, and a non-null one goes to x
                // with the value. Url, file and tag follow the same split.
                if (namespace == null) {
                    statement.e(2)
                } else {
                    statement.x(2, namespace)
                }
                val url = info.url
                if (url == null) {
                    statement.e(3)
                } else {
                    statement.x(3, url)
                }
                val file = info.file
                if (file == null) {
                    statement.e(4)
                } else {
                    statement.x(4, file)
                }
                statement.c(5, info.group.toLong())
                val priority = info.priority
                statement.c(6, priority.value.toLong())
                // Headers and extras are bound as the text that h_2.x and h_2.r return for them.
                statement.x(7, io.reactivex.rxjava3.internal.operators.observable.h_2.x(info.headers))
                statement.c(8, info.writtenBytes)
                statement.c(9, info.totalBytes)

                val status = info.status
                statement.c(10, status.value.toLong())

                val error = info.error
                statement.c(11, error.value.toLong())

                val networkType = info.networkType
                statement.c(12, networkType.value.toLong())
                statement.c(13, info.created)

                val tag = info.tag
                if (tag == null)
                    statement.e(14)
                else
                    statement.x(14, tag)

                val enqueueAction = info.enqueueAction
                statement.c(15, enqueueAction.value.toLong())
                statement.c(16, info.identifier)
                // downloadOnEnqueue is stored as 1 when true and 0 when false.
                statement.c(17, (if (info.downloadOnEnqueue) 1L else 0L).toLong())

                statement.x(18, io.reactivex.rxjava3.internal.operators.observable.h_2.r(info.extras))
                statement.c(19, info.autoRetryMaxAttempts.toLong())
                statement.c(20, info.autoRetryAttempts.toLong())
            }
        }
    }
}
