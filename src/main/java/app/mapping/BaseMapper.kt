package app.mapping

/** Common base of the app's mappers. */
open class BaseMapper(val kind: Int)
