package databinding

/** The download dialog's layout binding (= com.code.app.view.download.DownloadLayoutBinding). */
typealias DownloadLayoutBinding = com.code.app.view.download.DownloadLayoutBinding
