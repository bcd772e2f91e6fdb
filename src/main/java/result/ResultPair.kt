package result

/** A title and an action (the alert form of a sheet). */
typealias ResultPair = Pair<Any?, Any?>
