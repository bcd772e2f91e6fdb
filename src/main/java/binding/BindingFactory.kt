package binding

import android.content.Context
import com.code.app.downloader.DownloadClient
import io.reactivex.rxjava3.schedulers.Schedulers
import viewmodel.ViewModelFactory
import javax.inject.Provider

/**
 * Three bindings: (module, 1) the job scheduler (RxJava's io scheduler), (map, 0) the ViewModel
 * factory over the class-to-provider map, (module, context) a new DownloadClient on each get.
 */
class BindingFactory(private val source: Any?, private val kind: Int) : Provider<Any> {

    constructor(module: Any?, contextProvider: Provider<*>) : this(contextProvider, 2)

    @Suppress("UNCHECKED_CAST")
    override fun get(): Any = when (kind) {
        0 -> ViewModelFactory((source as Provider<*>).get() as Map<Class<*>, Provider<*>>)
        1 -> Schedulers.io()
        else -> DownloadClient((source as Provider<*>).get() as Context)
    }
}
