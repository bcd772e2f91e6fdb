package ranges

/** First and last byte of a segment's sub-range; -1 for a whole segment. */
data class RangeParts(val startByte: Int, val endByte: Int)
