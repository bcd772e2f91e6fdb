package host

/** The activity that holds the SAF file manager (= saf.FileManagerHost). */
typealias FileManagerHost = saf.FileManagerHost
