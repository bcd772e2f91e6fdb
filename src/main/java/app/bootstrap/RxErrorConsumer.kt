package app.bootstrap

import io.reactivex.rxjava3.exceptions.UndeliverableException
import io.reactivex.rxjava3.functions.Consumer
import logging.RxLogger

/** RxJava's global error handler: errors no subscriber could take are logged, not thrown. */
object RxErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        RxLogger.logError(if (error is UndeliverableException && error.cause != null) error.cause else error)
    }
}
