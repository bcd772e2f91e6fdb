/*
 * Wraps one media item, which Gson reads from the JSON "node" key.
 */
package com.code.data.model.instagram

import com.google.gson.annotations.SerializedName

class InstagramEdgeNode {

    @SerializedName("node")
    var shortCodeMedia = InstagramMediaInfo()

}
