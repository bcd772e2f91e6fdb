/*
 * Turns JSON text into typed objects or lists through Gson, either with a freshly built default
 * Gson or with one the caller supplies.
 */
package com.code.data.scrapper

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.io.StringReader
import java.util.Date

object ResultParser {
    /**
     * Writes a Date as its epoch milliseconds number, for example 1000 for one second past the
     * epoch.
     */
    private val dateSerializer =
        JsonSerializer<Date> { date, _, _ ->
            if (date == null) null else {
                JsonPrimitive(date.time)
            }
        }

    /**
     * Reads an epoch milliseconds number back into a Date, the reverse of the serializer above.
     */
    private val dateDeserializer =
        JsonDeserializer<Date> { json, _, _ ->
            if (json == null) null else Date(json.asLong)

        }

    /**
     * A new default Gson is built on every call, so no type adapters are registered for this path.
     */
    fun <T> parse(
        jsonString: String,
        clazz: Class<T>,
    ): T {
        val gson =
            GsonBuilder().create()
        return gson.fromJson(StringReader(jsonString), TypeToken.get(clazz))
    }

    fun <T> parse(
        jsonString: String,
        clazz: Class<T>,
        gson: Gson,
    ): T {
        return gson.fromJson(StringReader(jsonString), TypeToken.get(clazz))
    }

    /**
     * The parameterized token describes List of clazz, so Gson builds elements of that class
     * rather than generic maps; the unchecked cast relies on that token.
     */
    fun <T> parseList(
        jsonString: String,
        clazz: Class<T>,
    ): List<T> {
        val gson =
            GsonBuilder().create()
        return gson.fromJson(
            StringReader(jsonString),
            TypeToken.get(TypeToken.getParameterized(MutableList::class.java, clazz).type),
        ) as List<T>
    }
}
