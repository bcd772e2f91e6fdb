/*
 * Resolves an incoming broadcast intent against the shared BroadcastDispatcher. The dispatcher is
 * created on first use under its lock. Then, holding the receivers lock, the method resolves the
 * intent's type and scheme, logs them when the intent asks for it, and looks up the entries
 * registered for the intent's action.
 */
package app.playback

import android.content.Context
import android.content.Intent
import android.util.Log
import app.localbroadcast.BroadcastDispatcher

/**
 * LocalBroadcastManager.sendBroadcast as R8 inlined it into ScreenStateReceiver (kept out of the
 * build; the receiver calls the served LocalBroadcastManager instead).
 */
internal object ScreenStateReceiverLibrary {
    fun onReceive(context: Context, intent: Intent) {
        // Both the null check and the creation run inside BroadcastDispatcher.lock, so concurrent
        // callers create at most one dispatcher. It is built from the application context.
        val manager = synchronized(BroadcastDispatcher.lock) {
            if (BroadcastDispatcher.instance == null) {
                BroadcastDispatcher.instance = BroadcastDispatcher(context.applicationContext)
            }
            BroadcastDispatcher.instance
        }
        synchronized(manager.receivers) {
            intent.action
            val type = intent.resolveTypeIfNeeded(manager.appContext.contentResolver)
            intent.data
            val scheme = intent.scheme
            intent.categories
            // FLAG_DEBUG_LOG_RESOLUTION on the intent turns on the two verbose log lines below;
            // without it nothing is logged.
            val debug = (intent.flags and Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0
            if (debug) {
                Log.v("LocalBroadcastManager", "Resolving type $type scheme $scheme of intent $intent")
            }
            // An action with no registered entries maps to null, and the method returns without
            // touching any receiver.
            val entries = manager.actions[intent.action] as ArrayList<*>?
            if (entries != null) {
                if (debug) {
                    Log.v("LocalBroadcastManager", "Action list: $entries")
                }
                if (entries.size > 0) {
                    if (entries[0] != null) {
                        throw ClassCastException()
                    }
                    throw NullPointerException()
                }
            }
        }
    }
}
