package ads

/** The reward manager, lazily (dagger.Lazy). */
typealias RewardAdManager = dagger.Lazy<com.code.app.view.main.reward.RewardManager>
