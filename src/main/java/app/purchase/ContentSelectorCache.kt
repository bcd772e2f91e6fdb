package app.purchase

/** The AppConfig holder (the one class: app.config.ContentSelectorCache). */
typealias ContentSelectorCache = app.config.ContentSelectorCache
