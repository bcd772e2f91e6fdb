package databind

import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/** Inflates a data-binding layout (detached, = DataBindingUtil.inflate(inflater, layout, null, false)). */
object BindingInflater {
    /** The default binding component (none in this build). */
    @JvmStatic
    val defaultComponent: Any? get() = null

    @JvmStatic
    fun inflate(inflater: LayoutInflater, layoutId: Int, component: Any?): ViewDataBinding =
        DataBindingUtil.inflate(inflater, layoutId, null, false)
}
