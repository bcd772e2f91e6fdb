/*
 * Subscribes to a reactive stream and forwards each item, or a terminal error, to the function
 * held in a MultiTypeHelper's value. onSubscribe keeps a single Subscription in an
 * AtomicReference, and dispose replaces it with the cancelled marker. Items and errors both go
 * through deliverResult. onComplete drops the callback, so nothing reaches it after completion.
 */
package app.network

import app.network.errors.NetworkException
import app.network.errors.NoDataException
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.exceptions.ProtocolViolationException
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import java.util.Objects
import java.util.concurrent.atomic.AtomicReference

class CallbackSubscriber(private var callback: MultiTypeHelper?) : Subscriber<Any?>, Disposable {

    override fun onSubscribe(subscription: Subscription) {
        Objects.requireNonNull(subscription, "next is null")
        // Only the first subscription is stored and asked for Long.MAX_VALUE items. Any later one
        // is cancelled at once.
        if (this.subscription.compareAndSet(null, subscription)) {
            this.subscription.get()!!.request(Long.MAX_VALUE)
            return
        }
        subscription.cancel()
        // A second subscription is reported unless this subscriber was already disposed
        if (this.subscription.get() !== SubscriptionHelper.CANCELLED) {
            val name = CallbackSubscriber::class.java.name
            RxJavaPlugins.onError(
                ProtocolViolationException(
                    "It is not allowed to subscribe with a(n) " + name +
                            " multiple times. Please create a fresh instance of " + name +
                            " and subscribe that to the target source instead."
                )
            )
        }
    }

    override fun onNext(key: Any?) {
        deliverResult(key, null)
    }

    override fun onError(throwable: Throwable) {
        deliverResult(null, throwable)
    }

    override fun onComplete() {
        callback = null
    }

    private val subscription = AtomicReference<Subscription?>()
    override fun dispose() {
        SubscriptionHelper.cancel(subscription)
    }

    override fun isDisposed(): Boolean = subscription.get() === SubscriptionHelper.CANCELLED

    /**
     * Calls the callback with (data, null) for an item, or with (null, wrapped exception) for an
     * error. The original throwable is kept as the cause. A NetworkException uses its own message
     * when it has one; otherwise a fixed text is chosen by error type.
     */
    private fun deliverResult(data: Any?, error: Throwable?) {
        callback?.also { callback ->
            val throwable = error?.let {
                val message = when (it) {
                    is NetworkException -> it.message ?: "Connection error. Please turn on your wifi or cellular data."
                    is NoDataException -> { "Data object not found" }
                    else -> "An error has occurred. Please try again!"
                }
                Exception(message, error)
            }
            @Suppress("UNCHECKED_CAST")
            (callback.value as (Any?, Exception?) -> Unit)(data, throwable)
        }
    }

}
