/*
 * Watches clipboard changes for the auto-download service and brings MainActivity forward when a
 * preference allows it (default true) and the clipboard holds a URL.
 */
package com.code.app.view.download

import android.content.ClipboardManager
import android.content.Intent
import com.code.app.view.main.MainActivity
import utils.ClipboardUtils

class ClipboardListener(private val service: AutoDownloadService) :
    ClipboardManager.OnPrimaryClipChangedListener {

    override fun onPrimaryClipChanged() {
        if (service.preferences.get().getBoolean(
                service.getString(2131952301), true
            ) && ClipboardUtils.getUrlFromClipboard(service) != null
        ) {
            val i = Intent(service, MainActivity::class.java)
            // NEW_TASK is required when starting from a service context; REORDER_TO_FRONT brings
            // an existing MainActivity forward instead of stacking another.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            service.startActivity(i)
        }
    }

}
