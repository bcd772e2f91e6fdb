package itemfactory

/** The app's UI helper (= com.code.app.util.DownloadItemFactory). */
typealias DownloadItemFactory = com.code.app.util.DownloadItemFactory
