// OneSignal pre-permission dialog branch (kind 2) that R8 merged into app.promotion.DialogClickHandler;
// OneSignal internals, nothing of the app builds it. Kept out of the build (/work/tools/out.txt).
package app.promotion

import android.app.Activity
import android.content.DialogInterface
import com.onesignal.notifications.internal.registration.impl.a_2

class DialogClickHandler {
    /**
     * This constructor fixes kind 2 and swaps the argument order, so the Activity becomes callback
     * and the a_2 becomes extra.
     */
    constructor(
        first: a_2,
        second: Activity
    ) : this(
        2,
        second,
        first
    )

    fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            else -> {
                onPositiveClick(
                    dialog,
                    which,
                    callback as Activity?,
                    extra as a_2
                )
            }
        }
    }

    private fun onPositiveClick(
        dialog: DialogInterface?,
        which: Int,
        activity: Activity?,
        manager: a_2
    ) {
        a_2.b.g(manager, activity, dialog, which)
    }

}
