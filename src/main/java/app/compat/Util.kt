package app.compat

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.Target

/** ExoPlayer's util class (areEqual, SDK_INT, DEVICE_DEBUG_INFO). */
typealias Util = com.google.android.exoplayer2.util.Util

/** Loads the request into the target (= RequestBuilder.into). */
@Suppress("UNCHECKED_CAST")
fun <Y : Target<*>> H(target: Y, request: RequestBuilder<*>): Y {
    (request as RequestBuilder<Any?>).into(target as Target<Any?>)
    return target
}
