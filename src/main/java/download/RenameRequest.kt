package download

/** Rename of download [id]'s file to the path [path]. */
class RenameRequest(val id: Int, val path: String)
