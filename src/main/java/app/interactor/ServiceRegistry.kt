/*
 * Routes media URLs to per-service interactors and tracks each started request by URL so it can be
 * cancelled. interactors is filled from outside, by ProviderFactory's kind-5 path. fetchMedia
 * picks an interactor through e_2.i, falling back to genericInteractor, and stores the started
 * request in pendingRequests. cancelMedia removes that entry and hands its task to the
 * interactor's TaskContainer. clearAll calls f() on every interactor and empties both maps.
 */
package app.interactor

import android.content.Context
import android.util.Log
import app.network.NetworkAwareUseCase
import app.network.PendingRequest
import app.network.UseCaseParams
import app.task.TaskContainer
import com.bumptech.glide.e_2
import logging.RxLogger

class ServiceRegistry(
    val context: Context,
    val genericInteractor: ServiceInteractor
) {
    /**
     * Keyed by service name from the include list and passed whole to e_2.i for lookup.
     */
    val interactors = HashMap<String, NetworkAwareUseCase>()
    /**
     * Keyed by the exact URL string given to fetchMedia. A second fetch of the same URL replaces
     * the entry, so cancelMedia then reaches only the latest request.
     */
    val pendingRequests = HashMap<String, PendingRequest>()

    fun cancelMedia(mediaUrl: String) {
        synchronized(pendingRequests) {
            // Removing the entry and its task under one lock means a URL is cancelled at most
            // once; an unknown URL does nothing.
            val operation = pendingRequests.remove(mediaUrl)
            if (operation != null) {
                val interactor = e_2.i(context, mediaUrl, interactors) ?: genericInteractor
                if (interactor != null) {
                    try {
                        // If d is not a TaskContainer, the cast throws and is logged under the
                        // Interactor tag instead of propagating.
                        val repository = interactor.d as TaskContainer
                        repository.remove(operation.task)
                    } catch (e: Throwable) {
                        Log.e("Interactor", e.message, e)
                    }
                }
            }
        }
    }

    /**
     * Fetches the media of a URL through its site's interactor, or the generic one: the callback
     * gets each MediaFile or the error, and (null, null) at once for a URL no service takes. The
     * request stays in pendingRequests for cancelMedia.
     */
    fun fetchMedia(url: String, callback: (Any?, Exception?) -> Unit) {
        if (!isServiceIncluded(url)) {
            callback(null, null)
            return
        }
        // The interactor lookup runs outside the lock; only the map write is guarded.
        val interactor = e_2.i(context, url, interactors) ?: genericInteractor
        synchronized(pendingRequests) {
            // The page goes to the hosts setting (com.code.data.net.Endpoints); unchanged unless set.
            pendingRequests[url] = PendingRequest(interactor.g(UseCaseParams(com.code.data.net.Endpoints.url(url)), callback))
        }
    }

    fun clearAll() {
        for (entry in interactors.entries) {
            entry.value.f()
        }
        interactors.clear()
        pendingRequests.clear()
    }

    fun isServiceIncluded(media: String): Boolean {
        val staticValues = context
        // The resource is looked up by name on every call. Identifier 0 means no such resource,
        // and both that case and any lookup exception become an empty string below.
        val str = try {
            val packageName = staticValues.packageName
            val identifier = staticValues.resources.getIdentifier("include_services", "string", packageName)
            if (identifier != 0) {
                staticValues.getString(identifier)
            } else {
                null
            }
        } catch (e: Exception) {
            RxLogger.logError(e)
            null
        }

        val values = str ?: ""

        // || stops at the first check that returns true, and the last check is not given the
        // include values.
        return (e_2.p(media, values)
                || e_2.y(media, values)
                || e_2.t(media, values)
                || e_2.n(media, values)
                || e_2.C(media, values)
                || e_2.B(media, values)
                || e_2.u(media, values)
                || e_2.A(media, values)
                || e_2.m(media, values)
                || e_2.r(media, values)
                || e_2.s(media, values)
                || e_2.o(media, values)
                || e_2.z(media, values)
                || e_2.q(media, values)
                || e_2.w(media, values)
                || e_2.x(media))
    }
}
