package com.quatera.lib

/**
 * The ad format of a source. `name.lowercase()` is the infix of its parameter keys; AdmobNativeAd
 * picks its layout by ordinal (2 = Native, 4 = NativeExit).
 */
enum class AdSourceType {
    Banner,
    Interstitial,
    Native,
    Rewarded,
    NativeExit,
    NativeBanner,
    AppOpen,
}
