package app.ads2

import android.view.View
import android.widget.TextView
import com.code.app.R

/** The views of an inflated native-ad layout; the root is the NativeAdView unless it holds one. */
class NativeAdViewHolder(val root: View) {
    val adView: View = root.findViewById(R.id.native_ad_view) ?: root
    val mediaView: View? = root.findViewById(R.id.ad_media)
    val headlineView: TextView? = root.findViewById(R.id.ad_headline)
    val bodyView: TextView? = root.findViewById(R.id.ad_body)
    val iconView: View? = root.findViewById(R.id.ad_app_icon)
    val actionView: TextView? = root.findViewById(R.id.ad_call_to_action)
    val adChoicesView: View? = root.findViewById(R.id.ad_choices)
    val ratingView: TextView? = root.findViewById(R.id.ad_stars)
}
