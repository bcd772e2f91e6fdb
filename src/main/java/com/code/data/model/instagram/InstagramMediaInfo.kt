/*
 * Plain Gson model of one media item. Every field has an empty, zero, false or null default, so
 * keys missing from the JSON keep those values.
 */
package com.code.data.model.instagram

import com.code.domain.app.model.Dimensions
import com.google.gson.annotations.SerializedName

class InstagramMediaInfo {

    var id = ""

    var dimensions = Dimensions(0, 0)

    @SerializedName("shortcode")
    var shortCode = ""

    @SerializedName("display_url")
    var displayUrl = ""

    @SerializedName("edge_media_to_caption")
    var caption: InstagramEdgeCaption? = null

    @SerializedName("is_video")
    var isVideo = false

    @SerializedName("video_url")
    var videoUrl: String? = null

    /**
     * Stays null unless the JSON carries "edge_sidecar_to_children".
     */
    @SerializedName("edge_sidecar_to_children")
    var children: InstagramEdgeChildren? = null

}
