package toast

import android.content.Context
import android.view.View
import android.widget.Toast

/**
 * Stand-in for the ToastCompat library (not served), which guards old Androids against a crash of
 * toasts shown after their window is gone: here the toast is shown as it is.
 */
class CustomToast(private val context: Context, private val base: Toast) {
    fun show() {
        base.show()
    }

    companion object {
        @JvmStatic
        val gravity: Int
            get() = 0

        @JvmStatic
        fun attachCallback(view: View?, callback: ToastCallback) {
        }
    }
}

/** Stand-in for ToastCompat's safe toast context. */
class ToastCallback(val context: Context)
