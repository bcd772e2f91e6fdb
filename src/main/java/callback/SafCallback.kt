package callback

/** Receives the granted folder path, or "" when access was refused. */
typealias SafCallback = (String) -> Any?
