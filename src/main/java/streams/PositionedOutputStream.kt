package streams

import android.content.Context
import com.code.app.safhelper.SafManagerProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/**
 * Writes a file at [position], so a download can go on where it stopped. A path the app cannot
 * write directly is opened through the storage access framework.
 */
class PositionedOutputStream(context: Context, path: String) : OutputStream() {
    private val closeable: java.io.Closeable
    private val channel: FileChannel

    init {
        val file = File(path)
        if (file.parentFile?.let { it.isDirectory && it.canWrite() } == true) {
            val raf = RandomAccessFile(file, "rw")
            closeable = raf
            channel = raf.channel
        } else {
            val uri = SafManagerProvider.getInstance(context).createUri(context, path, true)
                ?: throw IOException("Could not open $path")
            val pfd = context.contentResolver.openFileDescriptor(uri, "rw") ?: throw IOException("Could not open $uri")
            closeable = pfd
            channel = FileOutputStream(pfd.fileDescriptor).channel
        }
    }

    var position: Long
        get() = channel.position()
        set(value) {
            channel.position(value)
        }

    override fun write(b: Int) {
        write(byteArrayOf(b.toByte()), 0, 1)
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        val buffer = ByteBuffer.wrap(b, off, len)
        while (buffer.hasRemaining()) channel.write(buffer)
    }

    /** Drops what lies past [position], e.g. the rest of an earlier, longer attempt. */
    fun truncate() {
        channel.truncate(channel.position())
    }

    override fun close() {
        channel.close()
        closeable.close()
    }
}
