package playlist

/** An EXT-X-BYTERANGE: [len] bytes from [off]; a negative len means the whole resource. */
data class ByteRange(val len: Int, val off: Int)
