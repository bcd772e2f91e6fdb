package consent

/** The ad networks of each placement, in order of preference, from the app config. */
class ConsentInfo(
    val enabledAdSources: List<String>,
    val bannerAdSources: List<String>,
    val fullscreenAdSources: List<String>,
    val nativeDetailsAdSources: List<String>,
    val nativeBannerAdSources: List<String>,
    val rewardedAdSources: List<String>,
    val appOpenAdSources: List<String>,
)
