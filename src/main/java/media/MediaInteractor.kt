package media

/** The media scanner/interactor of the list screen (= app.media.MediaInteractor). */
typealias MediaInteractor = app.media.MediaInteractor
