/*
 * Gson model of one Pinterest pin with images, title, video flag and videos, carousel, story data
 * and link. Nested parts stay null when absent.
 */
package com.code.data.model.pinterest

import com.google.gson.annotations.SerializedName

class PinterestPin {

    var images: PinterestImageList? = null

    var id = ""

    @SerializedName("grid_title")
    var title = ""

    @SerializedName("is_video")
    var isVideo: Boolean? = false

    var videos: PinterestVideoContainer? = null

    @SerializedName("carousel_data")
    var carousel: PinterestCarouselData? = null

    @SerializedName("story_pin_data")
    var storyPinData: PinterestStoryPinData? = null

    var link: String? = null

}
