/*
 * Gson model of a pin's video block, with an id plus a map of videos keyed by the string names
 * under "video_list". The nested deserializer decodes that map with the injected Gson and its
 * stored map type.
 */
package com.code.data.model.pinterest

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class PinterestVideoContainer {

    var id = ""

    @SerializedName("video_list")
    var videoList: Map<String, PinterestVideo>? = null


    class PinterestVideoListDeserializer(private val gson: Gson) : JsonDeserializer<Map<String, PinterestVideo>> {
        val type: Type = object : TypeToken<Map<String, PinterestVideo>>() {}.type

        override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): Map<String, PinterestVideo> {
            return gson.fromJson(json, this.type)
        }
    }
}
