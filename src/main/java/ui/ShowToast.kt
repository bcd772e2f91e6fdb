package ui

import android.content.Context
import com.code.app.util.DownloadItemFactory

/** A short toast with a string resource. */
fun showToast(context: Context, messageRes: Int) = DownloadItemFactory.showToast(context, messageRes)
