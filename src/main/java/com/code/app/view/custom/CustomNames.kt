package com.code.app.view.custom

import com.quatera.lib.AdManager

/** First-commit accessor names of the native ad slots. */
fun AdManager.getNativeAd() = nativeAd
fun AdManager.getNativeAdExit() = nativeAdExit
