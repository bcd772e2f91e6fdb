/*
 * Represents a byte string whose bytes stay spread across several arrays, each read from its own
 * start position, without joining them. The directory holds, for each segment in order, its
 * cumulative end offset in the string, and then, in a second half of equal length, the start
 * position inside that segment's array. Every method walks the segments through these two halves.
 * The parent is built with ByteString.EMPTY's data, so content comes only from segments and
 * directory.
 */
package app.bytes

import app.bytes.internal.segment
import java.security.MessageDigest
import kotlin.math.min

/**
 * For segments A read from index 2 for 3 bytes and B read from index 0 for 4 bytes, directory is
 * [3, 7, 2, 0]. The size is then 7, and B holds string positions 3 through 6.
 */
internal class SegmentedByteString internal constructor(
    @Transient internal val segments: Array<ByteArray>,
    @Transient private val directory: IntArray,
) : ByteString(ByteString.EMPTY.data) {

    override fun base64(): String = throw NullPointerException()

    override fun hex(): String = ByteString(toByteArray()).hex()

    override fun toAsciiLowercase(): ByteString = ByteString(toByteArray()).toAsciiLowercase()

    /**
     * Feeds each segment's live slice to one MessageDigest in string order. Because pos carries
     * the previous end offset, nextSegmentOffset - pos is that segment's length.
     */
    override fun digest(algorithm: String): ByteString {
        val digest = MessageDigest.getInstance(algorithm)
        var pos = 0
        for (s in segments.indices) {
            val segmentPos = directory[segments.size + s]
            val nextSegmentOffset = directory[s]
            digest.update(segments[s], segmentPos, nextSegmentOffset - pos)
            pos = nextSegmentOffset
        }
        return ByteString(digest.digest())
    }

    /**
     * Java serialization writes a plain ByteString of the flattened bytes in place of this object,
     * so the transient segments and directory never need to be written.
     */
    private fun writeReplace(): Any = ByteString(toByteArray())

    protected override fun internalArray(): ByteArray = toByteArray()

    /**
     * The last cumulative end offset is the total length.
     */
    override fun size(): Int = directory[segments.size - 1]

    /**
     * With the directory above, pos 5 falls in segment 1, whose begin is 3 and whose start
     * position is 0, so the byte returned is B[5 - 3 + 0] = B[2].
     */
    override fun getByte(pos: Int): Byte {
        com.bumptech.glide.f_2.g(directory[segments.size - 1].toLong(), pos.toLong(), 1L)
        val segment = segment(this, pos)
        val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
        val segmentPos = directory[segments.size + segment]
        return segments[segment][pos - segmentOffset + segmentPos]
    }

    /**
     * The specified range of bytes are equal if each byte in the range is equal to the corresponding
     * byte in range of `segments`. 所有的数据同样相等,则这两个数组相等
     */
    override fun rangeEquals(
        offset: Int,
        other: ByteArray,
        otherOffset: Int,
        byteCount: Int,
    ): Boolean {
        // Rejects negative offsets and ranges running past either end before any byte is read, so
        // the loop can assume both ranges are in bounds.
        if (offset < 0 ||
            offset > size() - byteCount ||
            otherOffset < 0 ||
            otherOffset > other.size - byteCount
        ) {
            return false
        }
        val limit = offset + byteCount
        var segmentIndex = segment(this, offset)
        var segmentOffset = offset
        var otherIndex = otherOffset
        // Each pass compares only the part of the range inside one segment, clipped to limit. For
        // example, offset 2 and byteCount 3 compare A[4], then B[0] and B[1].
        while (segmentOffset < limit) {
            val segmentBegin = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
            val segmentSize = directory[segmentIndex] - segmentBegin
            val segmentPos = directory[segments.size + segmentIndex]
            val segmentLimit = minOf(limit, segmentBegin + segmentSize)

            if (!com.bumptech.glide.f_2.c(
                    segmentPos + (segmentOffset - segmentBegin),
                    otherIndex,
                    segmentLimit - segmentOffset,
                    segments[segmentIndex],
                    other,
                )
            ) {
                return false
            }

            otherIndex += segmentLimit - segmentOffset
            segmentOffset = segmentLimit
            segmentIndex++
        }
        return true
    }

    /**
     * The specified range of bytes are equal if each byte in the range is equal to the corresponding
     * byte in range of `segments`. 所有的数据同样相等,则这两个数组相等
     */
    override fun rangeEquals(other: ByteString, byteCount: Int): Boolean {
        // Only this string's length is checked here. The loop then hands each segment slice to
        // other.rangeEquals with the roles swapped, stopping at the first mismatch.
        if (size() - byteCount < 0) return false
        val limit = byteCount
        var segmentIndex = segment(this, 0)
        var segmentOffset = 0
        var otherIndex = 0
        while (segmentOffset < limit) {
            val segmentBegin = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
            val segmentSize = directory[segmentIndex] - segmentBegin
            val segmentPos = directory[segments.size + segmentIndex]
            val segmentLimit = minOf(limit, segmentBegin + segmentSize)

            if (!other.rangeEquals(
                    otherIndex,
                    segments[segmentIndex],
                    segmentPos + (segmentOffset - segmentBegin),
                    segmentLimit - segmentOffset,
                )
            ) {
                return false
            }

            otherIndex += segmentLimit - segmentOffset
            segmentOffset = segmentLimit
            segmentIndex++
        }
        return true
    }

    /**
     * The result is cached in the inherited hash field, where 0 means not yet computed. The loop
     * folds each slice byte as result = 31 * result + byte, starting from 1.
     */
    override fun hashCode(): Int {
        var result = hash
        if (result != 0) return result
        result = 1
        var segmentOffset = 0
        for (s in segments.indices) {
            val segmentPos = directory[segments.size + s]
            val nextSegmentOffset = directory[s]
            val segment = segments[s]
            var i = segmentPos
            val limit = segmentPos + (nextSegmentOffset - segmentOffset)
            while (i < limit) {
                result = 31 * result + segment[i]
                i++
            }
            segmentOffset = nextSegmentOffset
        }
        hash = result
        return result
    }

    /* 和 byteArray 一样,相同才对 */
    override fun equals(other: Any?): Boolean {
        return when {
            other === this -> true
            other is ByteString -> {
                // Equal when other has the same length and the same bytes, whatever its segment
                // layout.
                other.size() == size() && rangeEquals(other, size())
            }
            else -> false
        }
    }

    /**
     * Copies each slice to the running position; with the directory above, A[2..4] then B[0..3]
     * fill a 7-byte array.
     */
    fun toByteArray(): ByteArray {
        val result = ByteArray(size())
        var resultPos = 0
        var segmentOffset = 0
        for (s in segments.indices) {
            val segmentPos = directory[segments.size + s]
            val nextSegmentOffset = directory[s]
            segments[s].copyInto(
                destination = result,
                destinationOffset = resultPos,
                startIndex = segmentPos,
                endIndex = segmentPos + (nextSegmentOffset - segmentOffset))
            resultPos += nextSegmentOffset - segmentOffset
            segmentOffset = nextSegmentOffset
        }
        return result
    }

    /**
     * Appends the first byteCount bytes to buffer as Segment objects built over the existing
     * arrays with share = true. A buffer with a null head gets the first segment as a one-element
     * ring that points to itself.
     */
    override fun write(buffer: Buffer, byteCount: Int) {

        var offset = 0
        var segmentIndex = segment(this, 0)
        while (offset < byteCount) {
            val segmentBegin = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
            val segmentSize = directory[segmentIndex] - segmentBegin
            val segmentPos = directory[segments.size + segmentIndex]
            val limit = min(byteCount, segmentBegin + segmentSize)

            val start = segmentPos + (offset - segmentBegin)
            // The end index is start + limit - offset, so the slice holds limit - offset bytes.
            val segment = Segment(segments[segmentIndex], start, start + limit - offset, share = true)
            buffer.head?.let {
                it.prev!!.push(segment)
            } ?: run {
                segment.prev = segment
                segment.next = segment.prev
                buffer.head = segment
            }
            offset = limit
            segmentIndex++
        }
        buffer.size += byteCount.toLong()
    }

    /* 完全返回父类 */
    override fun toString(): String {
        return ByteString(toByteArray()).toString()
    }

}
