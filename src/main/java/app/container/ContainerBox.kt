/*
 * Defines an abstract base for containers that hold an integer type and a bit-flag word, with
 * subclasses supplying size, position, child count and range-based reading and writing against a
 * DatabaseHandle. The companion adds helpers for deleting a database file and for rendering an int
 * as four characters. toString uses the type to pick how the flags are shown.
 */
package app.container

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import database.DatabaseHandle
import java.io.File
import java.io.IOException

abstract class ContainerBox(@JvmField val type:Int){
    companion object {
        @JvmStatic
        fun deleteDatabaseFile(path: String) {
            // Skips the in-memory name (any case) and blank paths; the trim drops every character
            // at or below space.
            if (path.equals(":memory:", ignoreCase = true) || path.trim { it <= ' ' }.isEmpty()) {
                return;
            }
            Log.w("SupportSQLite", "deleting the database file: " + path)

            // Errors are only logged, so the caller goes on as if the delete worked.
            try {
                SQLiteDatabase.deleteDatabase(File(path))
            } catch (e: java.lang.Exception) {
                Log.w("SupportSQLite", "delete failed: ", e)
            }
        }

        // Renders the four bytes of the value as characters, high byte first
        @JvmStatic
        fun toTypeString(l: Int): String {
            return "" + Char((l shr 24) and 0xFF) + Char((l shr 16) and 0xFF) + Char((l shr 8) and 0xFF) + Char(l and 0xFF)
        }
        /**
         * Same rendering as toTypeString, e.g. 0x41424344 gives "ABCD".
         */
        @JvmStatic
        fun toTagString(l: Int): String {
            return "" + Char((l shr 24) and 0xFF) + Char((l shr 16) and 0xFF) + Char((l shr 8) and 0xFF) + Char(l and 0xFF)
        }
        @JvmStatic
        fun getTopByte(l: Int): Int {
            // The mask is needed because shr keeps the sign, so 0xFF000000 would otherwise give -1
            // rather than 255.
            return (l shr 24) and 0xFF
        }
    }
    open fun onVisit(handle: DatabaseHandle){

    }
    /**
     * The field initializer runs before this body, so flags ends as the given value.
     */
    constructor(flags:Int,type:Int):this(type) {
        this.flags = flags
    }
    @JvmField
    var flags:Int = 0 // initial flags
    fun addFlags(mask:Int){
        flags = flags or mask
    }
    /**
     * True only when every bit of mask is set, so a mask of 0 always passes.
     */
    fun checkFlags(mask:Int):Boolean{
        return flags and mask == mask
    }
    fun hasDefaultFlag():Boolean{
        return hasFlags(1)
    }
    fun hasFlags(flags:Int):Boolean{
        return this.flags and flags == flags
    }
    override fun toString(): String {
        // Types 2 and 4 show flags as characters; other types fall back to the default.
        return when(type){
            2 -> toTypeString(this.flags)
            4 -> toTagString(this.flags)
            else -> super.toString()
        }
    }
    abstract fun getSizeBytes():Int
    abstract fun getOffset():Int
    abstract fun getPosition():Int
    abstract fun getEndPosition():Int
    abstract fun getChildCount():Int
    @Throws(IOException::class)
    abstract fun writeToRange(handle: DatabaseHandle, startPosition: Int, endPosition: Int)
    @Throws(IOException::class)
    abstract fun writeTo(handle: DatabaseHandle)
    @Throws(IOException::class)
    abstract fun readFromRange(handle: DatabaseHandle, startPosition: Int, endPosition: Int)
    @Throws(IOException::class)
    abstract fun readFrom(container: DatabaseHandle)
}
