package files

import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.Closeable

/** A file opened for reading and writing through the content resolver. */
class OpenedFile(val uri: Uri, val descriptor: ParcelFileDescriptor) : Closeable {
    override fun close() = descriptor.close()
}
