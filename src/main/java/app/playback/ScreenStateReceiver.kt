package app.playback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class ScreenStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return
        // Intents with no action are ignored because the action is the lookup key below.
        val action = intent.action ?: return
        "AudioPlayerService screen state $action"
        io.reactivex.rxjava3.internal.operators.observable.a_2.g(arrayOf<Any>())

        // The local receivers of the app get the screen change through the local broadcast manager.
        LocalBroadcastManager.getInstance(context.applicationContext).sendBroadcast(intent)
    }
}
