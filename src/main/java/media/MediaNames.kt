package media

/** The viewer's media model (= com.code.app.media.MediaItem) and its kinds. */
typealias MediaFile = com.code.app.media.MediaItem
typealias MediaType = com.code.app.media.MediaType
