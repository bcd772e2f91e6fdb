/*
 * Holds the single media item read from the "shortcode_media" JSON key.
 */
package com.code.data.model.instagram

import com.google.gson.annotations.SerializedName

class InstagramGraphQl {

    @SerializedName("shortcode_media")
    var shortCodeMedia = InstagramMediaInfo()

}
