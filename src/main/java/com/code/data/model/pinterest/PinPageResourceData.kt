/*
 * Holds one pin-page resource whose pin is read by a custom Gson deserializer. The deserializer
 * looks up the object's "data" member. It converts that member to a PinterestPin with the injected
 * Gson only when the member is a JSON object. In every other case data stays null.
 */
package com.code.data.model.pinterest

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class PinPageResourceData {
    var data: PinterestPin? = null


    class PinterestPinPageDeserializer(private val gson: Gson) : JsonDeserializer<PinPageResourceData?> {
        val type: Type = object : TypeToken<PinPageResourceData?>() {}.type

        override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): PinPageResourceData? {
            val pinPageResourceData = PinPageResourceData()
            // Throws IllegalStateException when the element is not a JSON object
            val jsonObject: JsonObject? = json?.asJsonObject
            val dataElement = jsonObject?.get("data")
            // A missing "data" key, a JSON null or a primitive value are skipped here rather than
            // failing.
            if (dataElement != null && dataElement is JsonObject) {
                pinPageResourceData.data = gson.fromJson(dataElement, object : TypeToken<PinterestPin>() {}.type)
            }
            return pinPageResourceData
        }
    }

}
