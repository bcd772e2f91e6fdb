/*
 * Each put forwards to one private MediaMetadataCompat.Builder and returns this object, so calls
 * chain; build hands back what was put so far.
 */
package app.metadata

import android.graphics.Bitmap
import android.support.v4.media.MediaMetadataCompat

/** Collects media metadata (= MediaMetadataCompat.Builder); the number is the builder's kind. */
class MetadataBuilder(val kind: Int) {
    private val builder = MediaMetadataCompat.Builder()

    fun putBitmap(key: String, value: Bitmap?) = apply { builder.putBitmap(key, value) }
    fun putString(key: String, value: String?) = apply { builder.putString(key, value) }
    fun putLong(key: String, value: Long) = apply { builder.putLong(key, value) }
    /**
     * Puts made after build still reach the same builder.
     */
    fun build(): MediaMetadataCompat = builder.build()
}
