package a2

import com.bumptech.glide.request.RequestOptions

/**
 * The sheet's shared Glide options under their R8 name: c() is centerCrop, P and R mark them
 * locked and auto-cloned, U keeps the one instance.
 */
class f_2 : RequestOptions() {
    @JvmField
    var P = false

    @JvmField
    var R = false

    fun c(): RequestOptions = centerCrop()

    companion object {
        @JvmField
        var U: f_2? = null
    }
}
