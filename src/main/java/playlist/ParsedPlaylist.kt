package playlist

import java.net.URL

/** A media playlist: its length in seconds and, per segment, URL, duration and byte range. */
data class ParsedPlaylist(
    val totalDuration: Float,
    val segments: List<URL>,
    val durations: List<Float>,
    val ranges: List<ByteRange>
)
