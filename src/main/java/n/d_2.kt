package n

/** A context with another theme (= appcompat's ContextThemeWrapper). */
typealias d_2 = androidx.appcompat.view.ContextThemeWrapper
