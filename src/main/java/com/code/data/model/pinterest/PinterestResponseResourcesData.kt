/*
 * Gson model of the "PinPageResource" section, kept as a mutable map keyed by string that starts
 * empty. Its nested deserializer decodes such a map through the injected Gson and its stored map
 * type.
 */
package com.code.data.model.pinterest

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class PinterestResponseResourcesData {

    @SerializedName("PinPageResource")
    var pinPageResource: MutableMap<String, PinPageResourceData> = HashMap()

    class PinterestResponseResourcesDataDeserializer(private val gson: Gson) : JsonDeserializer<Map<String, PinPageResourceData>> {
        val type: Type = object : TypeToken<Map<String, PinPageResourceData>>() {}.type

        override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): Map<String, PinPageResourceData> {
            // The requested type argument is ignored; the map type held in the field is always
            // used.
            return gson.fromJson(json, this.type)
        }
    }

}
