package app.source

/** The config source (the one class: app.config.ConfigSource). */
typealias ConfigSource = app.config.ConfigSource
