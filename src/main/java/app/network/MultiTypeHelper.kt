package app.network

import android.view.View
import android.widget.TextView
import com.quatera.lib.DefaultBannerAdDisplayView
import com.code.app.view.custom.EmptyMessageView

/**
 * Holds a value for its user: the use-case callback (CallbackSubscriber), the bound
 * EmptyMessageView (bind). The library parts R8 merged here are in MultiTypeHelperLib.kt.
 */
class MultiTypeHelper {

    private val type: Int
    var value: Any? = null

    constructor(value: Any?, type: Int) {
        this.type = type
        this.value = value
    }

    companion object {

        /**
         * The view must be an EmptyMessageView that contains both child views. Otherwise the
         * exception names the first missing ID.
         */
        fun bind(view: View): MultiTypeHelper {
            var id = 2131361939
            if (view.findViewById<DefaultBannerAdDisplayView?>(2131361939) != null) {
                val myMessage = view as EmptyMessageView
                if (view.findViewById<TextView?>(2131362701) != null) {
                    return MultiTypeHelper(myMessage, 2)
                }
                id = 2131362701
            }
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }
}
