package app.network

import io.reactivex.rxjava3.disposables.Disposable

/** What a use case fetches: the media of this URL. */
open class UseCaseParams(val url: String)

/** A running fetch; dispose it to cancel. */
typealias UseCaseHandle = Disposable

/** A fetch in flight for a media URL (ServiceRegistry.pendingRequests). */
class PendingRequest(val task: UseCaseHandle)
