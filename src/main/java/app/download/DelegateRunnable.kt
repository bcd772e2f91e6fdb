/*
 * Packs one of three deferred actions into a single Runnable, and the public constructor that
 * builds it decides which one. Each constructor fixes kind and stores its arguments in target and
 * payload, and run() casts them back according to kind. Kind 0 hands a FetchItem and the flag to
 * FragmentController.onItemEvent. Kind 2 marks the notification proxy as initialized in the
 * messaging shared preferences, adjusts the notification delegate and then completes a
 * ResultSignal.
 */
package app.download

import android.app.NotificationManager
import android.content.Context
import android.os.Binder
import android.util.Log
import androidx.fragment.app.o0_2
import androidx.fragment.app.z0_2
import com.google.android.gms.internal.ads.ud
import fetch.FetchItem
import tasks.ResultSignal
import util.ViewMap

// kind 0 forwards an item to a listener, 1 reads a fragment transition callback, 2 configures the notification delegate
class DelegateRunnable private constructor(val kind: Int, val target: Any?, val payload: Any?, val enabled: Boolean) : Runnable {

    /**
     * Kind 0 stores the controller in target and the item in payload, and run() casts both back
     * without a null check.
     */
    constructor(community: FragmentController?, item: FetchItem?, enabled: Boolean) : this(0, community, item, enabled)

    constructor(context: Context?, enabled: Boolean, completion: ResultSignal?) : this(2, context, completion, enabled)

    /**
     * Kind 1 stores the first operation in target and the second in payload, and enabled chooses
     * between their fragments.
     */
    constructor(firstOperation: z0_2?, secondOperation: z0_2?, enabled: Boolean, viewMap: ViewMap?) : this(1, firstOperation, secondOperation, enabled)

    override fun run() {
        if (kind != 0) {
            if (kind != 1) {
                val context = target as Context?
                val completion = payload as ResultSignal?
                try {
                    // Work goes ahead only when the UID of the current Binder caller equals this
                    // app's own UID; any other caller only gets a log line.
                    if (Binder.getCallingUid() == context!!.applicationInfo.uid) {
                        val context2 = context.applicationContext ?: context
                        val edit = context2.getSharedPreferences("com.google.firebase.messaging", 0).edit()
                        edit.putBoolean("proxy_notification_initialized", true)
                        edit.apply()
                        val notificationManager = context.getSystemService(NotificationManager::class.java)
                        // With enabled set, the manager is passed to ud.j; otherwise ud.t runs
                        // only when the current delegate is com.google.android.gms, so a delegate
                        // held by any other package stays as it is.
                        if (enabled) {
                            ud.j(notificationManager)
                        } else if ("com.google.android.gms" == notificationManager.notificationDelegate) {
                            ud.t(notificationManager)
                        }
                    } else {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package ${context.packageName}")
                    }
                } finally {
                    // This is in finally, so the signal gets a null result whether the branch
                    // succeeds, logs or throws.
                    completion!!.setResult(null)
                }
            } else {
                val itemListener = target as z0_2
                val viewListener = payload as z0_2
                val inFragment = itemListener.c
                val outFragment = viewListener.c
                val transitionImpl = o0_2.a
                if (enabled) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }
        } else {
            (target as FragmentController).onItemEvent(payload as FetchItem, enabled)
        }
    }
}
