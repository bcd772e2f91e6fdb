package com.code.app.easybanner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

/**
 * Stand-in for the easybanner library's adapter (the library is not served): one ImageView page a
 * banner item, its image loaded by the app's loader; a tap goes to listener. Built pages stay in
 * viewCache by position until the items are replaced, and the pager then builds them again.
 */
class BannerAdapter(private val context: Context, private val imageLoader: (ImageView, BannerItem) -> Unit) : PagerAdapter() {
    val items = ArrayList<Any?>()
    var listener: ((BannerItem, Int) -> Unit)? = null
    val viewCache = HashMap<Int, View>()
    /** The position of the page built last (-1: none since the items were set). */
    var lastPosition = -1

    override fun getCount() = items.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun getItemPosition(obj: Any) = if (viewCache.containsValue(obj)) POSITION_UNCHANGED else POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position] as BannerItem
        val image = viewCache[position] as ImageView? ?: ImageView(context).also { image ->
            image.scaleType = if (item.sizeMode == 1) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
            image.setPadding(item.margin, 0, item.margin, 0)
            image.setOnClickListener { listener?.invoke(item, position) }
            imageLoader(image, item)
            viewCache[position] = image
        }
        lastPosition = position
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
