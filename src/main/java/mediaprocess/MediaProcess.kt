package mediaprocess

/** The optional FFmpeg media module (com.code.app.ffmpegmediaprocess), probed by reflection. */
interface MediaProcess
