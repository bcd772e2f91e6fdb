/*
 * Extension members that forward one-letter names to Glide request builders and options, and to
 * the download model's thumbnail getter.
 */
package app.ui.binding

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.code.app.downloader.model.DownloadUpdate

// The short (R8) names under which the bindings call Glide and the download model.

internal fun <T> RequestBuilder<T>.J(placeholder: Drawable): RequestBuilder<T> = placeholder(placeholder)

/**
 * Takes a whole second request, which Glide runs when this load fails.
 */
internal fun <T> RequestBuilder<T>.F(error: RequestBuilder<T>): RequestBuilder<T> = error(error)

internal fun <T> RequestBuilder<T>.i(): RequestBuilder<T> = centerCrop()

internal fun RequestOptions.n(errorRes: Int): RequestOptions = error(errorRes)

internal fun RequestOptions.i(): RequestOptions = centerCrop()

internal fun RequestOptions.b(): RequestOptions = dontAnimate()

/**
 * Same call as b(), so either name turns off the transition animation.
 */
internal fun RequestOptions.c(): RequestOptions = dontAnimate()

internal val DownloadUpdate.thumbOrFallback: String?
    get() = getThumbOrFallback()
