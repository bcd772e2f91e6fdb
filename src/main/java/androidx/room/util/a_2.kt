package androidx.room.util

import androidx.sqlite.SQLiteStatement

/** Room's statement helper under the name R8 gave it in the app's database code. */
object a_2 {
    @JvmStatic
    fun h(statement: SQLiteStatement, name: String): Int = getColumnIndexOrThrow(statement, name)
}
