package listeners

/** The download dialog's layout binding (= DownloadLayoutBinding). */
typealias Listener = com.code.app.view.download.DownloadLayoutBinding
