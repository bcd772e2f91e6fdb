package com.quatera.lib

/**
 * One event callback of an ad source, called under three names: type 0 = shown or loaded, -1 =
 * failed (value = error code), 2 = reward earned (value = amount).
 */
interface AdCallback {
    fun onEvent(type: Int, value: Int)

    fun onAdShowing(type: Int, value: Int) = onEvent(type, value)

    fun onResult(type: Int, value: Int) = onEvent(type, value)

    fun onAdEvent(type: Int, value: Int) = onEvent(type, value)
}
