package config

/** The holder of the current AppConfig (= app.config.ContentSelectorCache). */
typealias AppConfigHolder = app.config.ContentSelectorCache
