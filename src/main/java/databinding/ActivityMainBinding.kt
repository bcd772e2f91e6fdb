package databinding

import android.widget.FrameLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.quatera.lib.DefaultBannerAdDisplayView

/** The views of activity_main that MainActivity uses. */
class ActivityMainBinding(
    val root: DrawerLayout,
    val bannerView: DefaultBannerAdDisplayView,
    val fragmentContainer: FrameLayout,
    val drawerLayout: DrawerLayout,
    val mainContainer: FrameLayout
) {
    /** The generated constructor's form; the last argument is not used. */
    constructor(
        root: DrawerLayout,
        bannerView: DefaultBannerAdDisplayView,
        fragmentContainer: FrameLayout,
        drawerLayout: DrawerLayout,
        mainContainer: FrameLayout,
        unused: Int
    ) : this(root, bannerView, fragmentContainer, drawerLayout, mainContainer)
}
