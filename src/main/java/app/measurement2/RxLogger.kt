package app.measurement2

/** The app's logger (the one object: logging.RxLogger). */
typealias RxLogger = logging.RxLogger
