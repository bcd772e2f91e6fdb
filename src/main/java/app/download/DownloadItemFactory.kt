package app.download

/** The app's UI helper (the one object: com.code.app.util.DownloadItemFactory). */
typealias DownloadItemFactory = com.code.app.util.DownloadItemFactory
