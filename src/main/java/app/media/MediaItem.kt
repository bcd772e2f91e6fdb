package app.media

/** The viewer's media model (= com.code.app.media.MediaItem). */
typealias MediaItem = com.code.app.media.MediaItem
