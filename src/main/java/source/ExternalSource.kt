package source

/** The scraper's "open externally" result (= exceptions.ExternalSource). */
typealias ExternalSource = exceptions.ExternalSource
