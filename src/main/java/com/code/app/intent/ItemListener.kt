package com.code.app.intent

import androidx.activity.result.ActivityResultCallback

/** Gets the result of the list's permission request. */
interface ItemListener : ActivityResultCallback<Boolean> {
    fun onResult(data: Any?)

    override fun onActivityResult(result: Boolean) = onResult(result)
}
