package com.code.app.easybanner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

/**
 * Stand-in for the easybanner library's adapter (the library is not served): one ImageView page a
 * banner item, its image loaded by the app's loader; a tap goes to listener.
 */
class BannerAdapter(private val context: Context, private val imageLoader: (ImageView, BannerItem) -> Unit) : PagerAdapter() {
    val items = ArrayList<BannerItem>()
    var listener: ((BannerItem, Int) -> Unit)? = null

    override fun getCount() = items.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        val image = ImageView(context)
        image.scaleType = if (item.sizeMode == 1) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        image.setPadding(item.margin, 0, item.margin, 0)
        image.setOnClickListener { listener?.invoke(item, position) }
        imageLoader(image, item)
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
