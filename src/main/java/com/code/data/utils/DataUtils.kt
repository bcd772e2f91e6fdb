package com.code.data.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonIOException
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.Reader
import java.io.StringReader
import java.io.Writer
import java.lang.reflect.Type
import com.google.gson.reflect.TypeToken
import logging.RxLogger

/**
 * Every method here except the first deserialize catches all failures: reads return null and
 * writes return normally.
 */
class DataUtils {
    private val gson = Gson()

    /**
     * Unlike the nullable overloads, this one has no catch, so a parse failure reaches the caller.
     */
    fun <T> deserialize(json: String, type: Class<T>): T {
        return gson.fromJson(StringReader(json), TypeToken.get(type))
    }

    /**
     * Read an object from a json file on local storage
     *
     * @param file get the complete file path of the file
     * @param type Type
     * @param <T>  type of return value
     * @return the object of type T in the file, or null if it could not be read
     */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> deserialize(context: Context, file: File, type: Type): T? {
        val jsonString: T?
        var fileIn: Reader? = null
        // Any failure, whether opening, parsing or casting, makes this overload return null.
        try {
            // A missing file returns null before a reader is opened, so the finally block has
            // nothing to close.
            if (!file.exists()) return null
            fileIn = FileReader(file)
            // The cast is unchecked, so a type mismatch shows up only when the caller uses the
            // result.
            jsonString = gson.fromJson(fileIn, TypeToken.get(type)) as T
        } catch (e: Throwable) {
            RxLogger.logError(e)
            return null
        } finally {
            // A close failure is caught here, so it never replaces the value already read.
            if (fileIn != null) {
                try {
                    fileIn.close()
                } catch (e: Throwable) {
                    RxLogger.logError(e)
                }
            }
        }
        return jsonString
    }

    /**
     * Read an object from a json file on local storage
     *
     * @param fileName name of the file inside the app's files directory
     * @param clazz Class
     * @param <T>  type of return value
     * @return the object of type T in the file, or null if it could not be read
     */
    internal fun <T> deserialize(context: Context, fileName: String, clazz: Class<T>): T? {
        val jsonString: T?
        var fileIn: Reader? = null
        try {
            // The name is resolved against the app's files directory.
            val file = File(context.filesDir, fileName)
            if (!file.exists()) return null
            fileIn = FileReader(file)
            jsonString = gson.fromJson(fileIn, TypeToken.get(clazz))
        } catch (e: Throwable) {
            RxLogger.logError(e)
            return null
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close()
                } catch (e: Throwable) {
                    RxLogger.logError(e)
                }
            }
        }
        return jsonString
    }

    /**
     * Deserialize a json string
     *
     * @param jsonString string to deserialize
     * @param type   Type of the resulting class
     * @return object of Type T, or null if it could not be parsed
     */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> deserialize(jsonString: String, type: Type): T? {
        try {
            // The cast is unchecked, and malformed input gives null instead of an exception.
            return gson.fromJson(StringReader(jsonString), TypeToken.get(type)) as T
        } catch (e: Throwable) {
            RxLogger.logError(e)
        }
        return null
    }

    /**
     * Save the object to a json in local storage
     *
     * @param obj object to be written to the file
     * @param file full file path to store
     */
    internal fun serialize(context: Context, obj: Any, file: File) {
        var fileOut: Writer? = null
        try {
            // FileWriter truncates an existing file, so a failure part way through leaves that
            // file partly written.
            fileOut = FileWriter(file)
            try {
                val jsonOut = gson.newJsonWriter(fileOut)
                // The runtime class of obj decides the written fields, not a declared or generic
                // type.
                gson.toJson(obj, obj.javaClass, jsonOut)
            } catch (e: IOException) {
                // The outer catch takes this wrapped exception too, so callers cannot tell whether
                // the write succeeded.
                throw JsonIOException(e)
            }
        } catch (ex: Throwable) {
            RxLogger.logError(ex)
        } finally {
            if (fileOut != null) {
                try {
                    // Flush runs before close so buffered JSON reaches the file, and a failure in
                    // either is caught.
                    fileOut.flush()
                    fileOut.close()
                } catch (ex: Throwable) {
                    RxLogger.logError(ex)
                }
            }
        }
    }

    /**
     * Save the object to a json in local storage
     *
     * @param obj object to be written to the file
     * @param fileName name of the file inside the app's files directory
     */
    internal fun serialize(context: Context, obj: Any, fileName: String) {
        // Same file location as the reading overload that takes a file name.
        val file = File(context.filesDir, fileName)
        serialize(context, obj, file)
    }

    companion object {
        /** Start-up hook of the native library libsa.so (its stand-in has nothing to set up). */
        @JvmStatic
        fun initialize() = nativelib.NativeLibraries.initialize()
    }
}
