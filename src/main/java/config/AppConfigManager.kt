package config

/** The AppConfig holder (the one class: app.config.ContentSelectorCache). */
typealias AppConfigManager = app.config.ContentSelectorCache

/** The AppConfig holder (the one class: app.config.ContentSelectorCache). */
typealias AppConfigs = app.config.ContentSelectorCache
