/*
 * Gathers static helpers in one companion: a visibility test for views, character and index
 * checks, a font weight adjustment, and readers for ID3 tags, a table of time and offset pairs,
 * and WAV chunk headers. The media readers work on an ExtractorInput through its peek position:
 * they peek headers, move the peek position past bodies, and only readId3Metadata then consumes
 * what it peeked. The one shared state is the mutable version field. Each helper otherwise works
 * only on its arguments.
 */
package com.bumptech.glide

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Button


import app.compat.AppLog
import app.compat.ByteReader
import app.holder.ClipBounds
import app.holder.ClipRange
import app.injection.AppComponent
import app.network.NetworkAwareUseCase
import app.tasks.Logger2

import appconfig.ContentSelectorCache
import extractor.ExtractorInput
import id3.Id3Decoder
import metadata.Metadata

import com.code.app.MainApplication
import com.code.data.utils.DataUtils
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.ContentPattern
import com.code.domain.app.model.ContentSelector
import com.code.domain.app.model.RequireLoginInfo
import com.google.android.exoplayer2.n0_2
import com.google.android.gms.internal.measurement.A1_2
import com.google.android.gms.internal.measurement.C1_2
import com.google.android.gms.internal.measurement.p1_2
import com.google.android.gms.internal.measurement.q1_2
import com.google.android.gms.internal.measurement.z1_2
import com.google.gson.reflect.TypeToken

import io.reactivex.rxjava3.internal.operators.observable.a_2
import io.reactivex.rxjava3.internal.operators.observable.h_2

import java.io.EOFException
import java.io.Serializable
import java.util.Arrays
import java.util.HashMap

/**
 * Library helpers R8 had merged into the app's `e_2` (ExoPlayer Id3/FLAC seek table/WAV header,
 * WorkManager generational id, Kotlin stdlib and AndroidX checks). Nothing of the app calls them.
 */
abstract class MediaUrlUtilsLib {

    abstract fun withPayload(payload: java.io.Serializable): MediaUrlUtilsLib

    companion object {
        /**
         * Public mutable static field that starts at 2; any caller can overwrite it.
         */
        @JvmField
        var version: Int = 2

        @JvmStatic
        fun View.isVisible(): Boolean {
            // A Button counts as visible only when its text is not blank, so a VISIBLE Button
            // showing "  " gives false, while any other view needs only VISIBLE.
            return if (this is Button) {
                this.visibility == View.VISIBLE && !text.toString().trim().isEmpty()
            } else {
                this.visibility == View.VISIBLE
            }
        }

        @JvmStatic
        fun Char.isWhitespaceOrSpaceChar(): Boolean = Character.isWhitespace(this) || Character.isSpaceChar(this)

        @JvmStatic
        fun Configuration.adjustTypefaceWeight(typeface: Typeface?): Typeface? {
            // fontWeightAdjustment exists only from API 31, so older devices get null and keep
            // their typeface.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                return null
            }
            // Int.MAX_VALUE is the platform's undefined value and 0 means no change; both leave
            // the typeface as it is.
            if (fontWeightAdjustment == Int.MAX_VALUE || fontWeightAdjustment == 0) {
                return null
            }

            typeface?.let {
                val weight = it.weight
                // Adds the user's adjustment to the weight and passes the sum to q1_2.g with 1 and
                // 1000, the range of Typeface weights; weight 400 with adjustment 300 gives a sum
                // of 700.
                val newWeight = q1_2.g(fontWeightAdjustment + weight, 1, 1000)
                return Typeface.create(it, newWeight, it.isItalic)
            }

            // A null typeface gives null even when an adjustment is set.
            return null
        }

        /**
         * Peeks the ID3 tags at the current position of the input and skips past them.
         * Only the first tag is decoded.
         *
         * @return the decoded metadata, or `null` if no tag was found or it has no entries.
         */
        @JvmStatic
        fun readId3Metadata(input: ExtractorInput, skipSeparateAudioTracks: Boolean): Metadata? {
            // With skipSeparateAudioTracks set, the decoder gets a null predicate instead of the
            // default one.
            val id3FramePredicate = if (skipSeparateAudioTracks) {
                null
            } else {
                Id3Decoder.defaultPredicate
            }
            val scratch = ByteReader(10)
            var id3Metadata: Metadata? = null
            var peekedId3Bytes = 0
            // Each pass peeks a 10-byte tag header; an EOF or a header without the ID3 id ends the
            // scan, and tags that follow each other are all passed over.
            while (true) {
                try {
                    input.peekFully(scratch.data, 0, 10)
                } catch (e: EOFException) {
                    break
                }
                scratch.setPosition(0)
                val id = scratch.readUnsignedInt24()
                // "ID3"
                if (id != 4801587) {
                    break
                }
                // Skips the version and flag bytes, then reads the synchsafe body size; a body of
                // 1000 bytes makes a tag of 1010 with its header.
                scratch.skipBytes(3)
                val id3Size = scratch.readSynchSafeInt()
                val tagSize = id3Size + 10
                if (id3Metadata == null) {
                    // The first tag's buffer gets the 10 header bytes already peeked, then its
                    // body peeked from offset 10.
                    val id3Data = ByteArray(tagSize)
                    System.arraycopy(
                        scratch.data,
                        0,
                        id3Data,
                        0,
                        10
                    )

                    input.peekFully(id3Data, 10, id3Size)
                    id3Metadata = Id3Decoder(id3FramePredicate).decode(tagSize, id3Data)
                } else {
                    input.advancePeekPosition(id3Size)
                }
                peekedId3Bytes += tagSize
            }
            // Rewinds the peek position and then consumes every peeked tag, leaving the input just
            // past them; with no tag the total is 0 and nothing is skipped.
            input.resetPeekPosition()
            input.skipFully(peekedId3Bytes)
            // A decoded tag with no entries counts as no metadata.
            return if (id3Metadata == null || id3Metadata.entries.size == 0) {
                null
            } else id3Metadata
        }

        @JvmStatic
        fun parseSeekTable(payload: ByteReader): p1_2 {
            // Skips one byte and reads a 24-bit table length.
            payload.skipBytes(1)
            val tableLength = payload.readUnsignedInt24()
            // End of the table, used after the loop to skip whatever is left unread, such as the
            // rest after an early end marker.
            val streamPointerOffset =
                payload.position + tableLength.toLong()
            // Each point takes 18 bytes (8 for the time, 8 for the offset, 2 skipped), so a length
            // of 54 gives 3 points.
            val pointCount = tableLength / 18
            var timesUs = LongArray(pointCount)
            var offsets = LongArray(pointCount)
            for (i in 0 until pointCount) {
                // Reversing a little-endian read gives the big-endian value stored in the stream.
                val timeUs = java.lang.Long.reverseBytes(payload.readLittleEndianLong())
                // A time of -1 ends the table early; both arrays are cut to the i points read.
                if (timeUs == -1L) {
                    timesUs = Arrays.copyOf(timesUs, i)
                    offsets = Arrays.copyOf(offsets, i)
                    break
                }
                timesUs[i] = timeUs
                offsets[i] = java.lang.Long.reverseBytes(payload.readLittleEndianLong())
                payload.skipBytes(2)
            }
            // skip to the end of the table
            payload.skipBytes((streamPointerOffset - payload.position).toInt())
            return p1_2(
                timesUs,
                offsets
            )
        }

        /**
         * Skips chunks until the one with the given id is found and returns its header.
         *
         * @param wavHeaderId ID of the WAV header chunk to find
         */
        @JvmStatic
        @Throws(n0_2::class)
        fun skipToWavChunk(
            wavHeaderId: Int,
            input: ExtractorInput,
            scratch: ByteReader
        ): Logger2 {
            var chunkHeader = Logger2.read(input, scratch)
            // Moves only the peek position, so nothing is consumed while unknown chunks are passed
            // over.
            while (chunkHeader.id != wavHeaderId) {
                P_2.o(chunkHeader.id, "Ignoring unknown WAV chunk: ", "WavHeaderReader")

                // chunk header (8 bytes) plus the chunk body
                val bytesToSkip = chunkHeader.size + 8L
                // The size plus the 8-byte header is computed as a Long so that it cannot
                // overflow; anything above Int.MAX_VALUE throws, since advancePeekPosition takes
                // an Int.
                if (bytesToSkip > Int.MAX_VALUE) {
                    throw n0_2.c("Chunk is too large (~2GB+) to skip; id: " + chunkHeader.id)
                }
                input.advancePeekPosition(bytesToSkip.toInt())
                chunkHeader = Logger2.read(input, scratch)
            }
            return chunkHeader
        }

        @JvmStatic
        fun z1_2.toParcelableValue(): z1_2 {
            // C1_2 and A1_2 values come back as they are, any other Serializable is wrapped in an
            // A1_2, and everything else is stored in the c field of a new C1_2.
            return when (this) {
                is C1_2 -> this
                is A1_2 -> this
                is Serializable -> A1_2(this)
                else -> C1_2().also { it.c = this }
            }
        }

        @JvmStatic
        fun isWavHeader(input: ExtractorInput): Boolean {
            val scratch = ByteReader(8)
            val chunkHeader = Logger2.read(input, scratch)
            // "RIFF" and "RF64"
            if (chunkHeader.id != 1380533830
                && chunkHeader.id != 1380333108
            ) {
                return false
            }
            // The form type is the 4 bytes peeked right after the first chunk header.
            input.peekFully(scratch.data, 0, 4)
            scratch.setPosition(0)
            // Reversed like the seek table values, so it compares as a big-endian int.
            val formType = java.lang.Integer.reverseBytes(scratch.readLittleEndianInt())
            // "WAVE"
            if (formType != 1463899717) {
                AppLog.warn("WavHeaderReader", "Unsupported form type: $formType")
                return false
            }
            return true
        }

        @JvmStatic
        fun checkRadix(radix: Int) {
            // 2..36 is the range of radixes that Character digit conversion supports.
            require(radix in 2..36) {
                "radix $radix was not in valid range ${2..36}"
            }
        }

        @JvmStatic
        fun checkToIndex(toIndex: Int, contentLength: Int) {
            // A toIndex equal to the length is allowed, since it is an exclusive end.
            if (toIndex > contentLength)
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($contentLength).")
        }

        @JvmStatic
        fun Char.charsEqualIgnoreCase(other: Char, ignoreCase: Boolean): Boolean {
            if (this == other) {
                return true
            }
            if (!ignoreCase) {
                return false
            }
            // Compares both the upper-case and the lower-case forms, because for some characters
            // the upper-case forms differ while the lower-case forms still match.
            val thisUpper = Character.toUpperCase(this)
            val otherUpper = Character.toUpperCase(other)
            return thisUpper == otherUpper || Character.toLowerCase(thisUpper) == Character.toLowerCase(otherUpper)
        }

        @JvmStatic
        fun ClipRange.toTimeRange() = ClipBounds(start, end)

        @JvmStatic
        fun flagToIndex(type: Int): Int {
            // Turns a single-bit flag into its bit position, so 16 gives 4 and 512 gives 9; a
            // combined or unknown value, such as 3 or 1024, throws.
            return when (type) {
                1 -> 0
                2 -> 1
                4 -> 2
                8 -> 3
                16 -> 4
                32 -> 5
                64 -> 6
                128 -> 7
                256 -> 8
                512 -> 9
                else -> throw IllegalArgumentException(
                    "type needs to be >= FIRST and <= LAST, type=$type"
                )
            }
        }

        @JvmStatic
        fun isRtl(group: ViewGroup): Boolean {
            val resources = group.resources
            val configuration = resources.configuration
            // Reads the direction from the view's current configuration, not from its own layout
            // direction.
            return configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        }
    }
}
