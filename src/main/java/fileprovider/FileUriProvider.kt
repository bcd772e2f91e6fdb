package fileprovider

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** A content URI for one of the app's files (the FileProvider of the manifest). */
object FileUriProvider {
    @JvmStatic
    fun getUri(context: Context, file: File): Uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
}
