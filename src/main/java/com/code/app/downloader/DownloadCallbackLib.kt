package com.code.app.downloader

import actions.ConfigAction
import callbacks.ConfigFallbackAction
import com.code.domain.app.model.AppConfig
import config.AppConfigRepository
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

// Parts that R8 merged into DownloadCallback and that nothing of the app builds: kind 5 (the
// config load callback of AppConfigRepository, a class the repository does not hold) and the
// kotlinx.coroutines context fold. They stay out of the build.
class DownloadCallbackLib(val kind: Int, val owner: Any?, val argument: Any?) : Function2<Any?, Any?, Any?> {

    /**
     * Always builds kind 5, with callback stored as argument.
     */
    constructor(owner: AppConfigRepository, callback: Function2<Any?, Any?, Any?>?, source: String?) : this(5, owner, callback)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            5 -> {
                val e = owner as AppConfigRepository
                val obs = e.taskRunner
                val callback1 = argument as Function2<Any?, Any?, Any?>?
                val result = p1 as AppConfig?
                val error = p2 as Throwable?

                if (result != null) {
                    AppConfigRepository.cachedConfig = result
                    callback1?.invoke(result, null)
                    obs.g(io.reactivex.rxjava3.internal.operators.observable.g_2(15), ConfigAction(e, 5))
                } else {
                    obs.g(io.reactivex.rxjava3.internal.operators.observable.g_2(15), ConfigFallbackAction(e, callback1, 2))
                }
            }

            else -> {
                val elements = owner as Array<CoroutineContext?>
                val index = argument as Ref.IntRef
                p1 as Unit
                val element = p2 as CoroutineContext.Element
                // Fills consecutive slots starting at index, so the array must have room for every
                // element or this throws.
                elements[index.element++] = element
            }
        }
        return Unit
    }
}
