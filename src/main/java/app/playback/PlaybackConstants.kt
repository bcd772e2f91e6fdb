package app.playback

import app.holder.ValueHolder
import com.google.android.exoplayer2.SeekParameters
import java.io.File

object PlaybackConstants {

    val loadControl = ValueHolder().apply { factory = HlsDownloadFunction(0) }

    /** The same holder (= instanceHolder): the one PlaybackManager of the process. */
    val instanceHolder: ValueHolder get() = loadControl

    // Controls the seek shift
    val closestSyncFrame: SeekParameters = SeekParameters.CLOSEST_SYNC

    var pendingId: Int? = null

    /**
     * Stays null until assigned, so every reader has to handle a missing cache file.
     */
    var cacheFile: File? = null
}
