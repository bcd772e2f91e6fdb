package storage

/** The activity that keeps the storage helper (= saf.FileManagerHost). */
typealias StorageHelperHost = saf.FileManagerHost
