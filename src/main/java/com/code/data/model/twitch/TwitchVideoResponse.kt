package com.code.data.model.twitch

import com.google.gson.annotations.SerializedName

/** The `data` list of the Twitch clips/videos API. */
class TwitchVideoResponse {
    var data: List<TwitchVideo> = ArrayList()
}

class TwitchVideo {
    var id: String = ""
    var url: String? = null
    var title: String? = null
    @SerializedName("thumbnail_url")
    var thumbnailUrl: String? = null
}
