package compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

object ReceiverCompat {
    /** Registers the receiver; flags (4 = not exported) apply from Android 13 on. */
    @JvmStatic
    fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter, flags: Int) {
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, flags)
        else context.registerReceiver(receiver, filter)
    }
}
