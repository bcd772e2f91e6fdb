package app.storage.tree

import android.net.Uri

/** [first]: root path of the granted document tree that holds a path (null if none); [second]: that tree's uri. */
data class DocumentTreeHelper(val first: String?, val second: Uri?)
