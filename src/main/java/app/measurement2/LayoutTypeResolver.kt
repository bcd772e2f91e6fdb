package app.measurement2

import android.util.SparseIntArray

/** Picks a row's view type from its item; [layoutIds] maps each type to its layout. */
abstract class LayoutTypeResolver {
    val layoutIds = SparseIntArray()

    fun mapLayout(type: Int, layoutRes: Int) = layoutIds.put(type, layoutRes)

    abstract fun resolveType(item: Any): Int
}
