/*
 * Top-level Gson model of a Pinterest response, holding pins in a map keyed by string, resources,
 * and a list of resource responses. The nested deserializer decodes the pins map through the
 * injected Gson, using its stored map type.
 */
package com.code.data.model.pinterest

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class PinterestResponse {

    var pins: Map<String, PinterestPin>? = null

    var resources: PinterestResponseResources? = null

    var resourceResponses: List<PinterestMultiResourcesResponses>? = null


    class PinterestResponsePinListDeserializer(private val gson: Gson) : JsonDeserializer<Map<String, PinterestPin>> {
        val type: Type = object : TypeToken<Map<String, PinterestPin>>() {}.type

        override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): Map<String, PinterestPin> {
            // Ignores the type argument and always decodes as the stored map type.
            return gson.fromJson(json, this.type)
        }
    }
}
