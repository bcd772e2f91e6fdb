/*
 * Combines a video-only temporary file and an audio-only temporary file into one MP4 using
 * MediaExtractor and MediaMuxer, then moves the result to the requested output path. run copies
 * every video sample first, then reads the audio track in passes, adding an offset to the
 * timestamps of each new pass, until the audio reaches the video's duration. Audio past that
 * duration is dropped. The muxer writes to an intermediate path, and all native resources are
 * released in a finally block even on failure. If the final move fails, a detailed exception is
 * thrown for the caller to report.
 */
package com.code.app.downloader.hls

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import com.code.app.R
import logging.RxLogger
import mediaprocess.MediaProcess
import app.support.StorageUtils
import java.io.IOException
import java.nio.ByteBuffer

class HlsMuxCoroutine(
    private val task: HlsDownloadTask,
    private val videoTmpFile: String,
    private val audioTmpFile: String,
    private val outputFile: String) {

    /**
     * Returns outputFile on success. It throws IllegalArgumentException when an input lacks the
     * needed track or format, and an IOException or a generic Exception when the move fails.
     */
    @Throws(Throwable::class)
    suspend fun run(): String {
        val context = task.context
        // Probe for the optional FFmpeg module; muxing below always uses MediaMuxer
        try {
            Class.forName("com.code.app.ffmpegmediaprocess.FFMpegMediaProcess")
                .getConstructor()
                .newInstance() as MediaProcess
        } catch (e: ClassNotFoundException) {
            RxLogger.log("FFmpeg module not present, muxing with MediaMuxer")
        }

        // Muxing first goes to an intermediate path, and any file left there by an earlier run is
        // removed before writing.
        val outPath = HlsDownloadTask.resolveOutputPath(task, "muxed_output.mp4")
        if (task.safHelper.exists(outPath)) {
            task.safHelper.deleteFile(context, outPath)
        }

        // Only the first track whose MIME starts with video/ is used. Its max input size and
        // duration stay 0 when the format lacks those keys.
        var format: MediaFormat? = null
        var videoTrackIndex = -1
        var max_inputSize = 0
        var duration: Long = 0
        val videoMediaExtractor = MediaExtractor()
        videoMediaExtractor.setDataSource(videoTmpFile)
        val videoTrackCount = videoMediaExtractor.trackCount
        for (i in 0 until videoTrackCount) {
            val formatTemp = videoMediaExtractor.getTrackFormat(i)
            val mimeType = formatTemp.getString(MediaFormat.KEY_MIME)
            if (mimeType != null && mimeType.startsWith("video/")) {
                videoTrackIndex = i
                format = formatTemp
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    max_inputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                }
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    duration = format.getLong(MediaFormat.KEY_DURATION)
                }
                break
            }
        }
        val audioMediaExtractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        try {
            // This check sits inside the try so the finally block still releases both extractors.
            if (videoTrackIndex < 0) throw IllegalArgumentException("Error input file: No video track")

            audioMediaExtractor.setDataSource(audioTmpFile)
            val audioTrackCount = audioMediaExtractor.trackCount
            var audioTrackIndex = -1
            var audioFormat: MediaFormat? = null
            for (i in 0 until audioTrackCount) {
                // audioFormat is overwritten on every pass, so it belongs to the chosen track only
                // when the loop breaks; the check below throws otherwise.
                audioFormat = audioMediaExtractor.getTrackFormat(i)
                val mimeType: String? = audioFormat.getString(MediaFormat.KEY_MIME)
                if (mimeType != null && mimeType.startsWith("audio/")) {
                    audioTrackIndex = i
                    break
                }
            }
            if (audioTrackIndex < 0) throw IllegalArgumentException("Error input file: No audio track")
            if (format == null || audioFormat == null)
                throw IllegalArgumentException("Error input file: Video format or audio format could not be detected")
            // A missing or non-positive max input size falls back to 0x40000 bytes (256 KiB). The
            // same buffer is reused for every video and audio sample.
            if (max_inputSize <= 0) max_inputSize = 0x40000

            val m = MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            muxer = m
            val info = MediaCodec.BufferInfo()
            // Both tracks must be added before start(), and the returned indexes send each sample
            // to its own track.
            val index: Int = m.addTrack(format)
            val index2: Int = m.addTrack(audioFormat)
            m.start()

            val sizeBuf = ByteBuffer.allocate(max_inputSize)
            videoMediaExtractor.unselectTrack(videoTrackIndex)
            videoMediaExtractor.selectTrack(videoTrackIndex)
            // Copies video samples in order with their original timestamps and flags until
            // readSampleData returns a negative size at the end of the stream.
            while (true) {
                val sampleSize = videoMediaExtractor.readSampleData(sizeBuf, 0)
                if (sampleSize < 0) break

                info.size = sampleSize
                info.presentationTimeUs = videoMediaExtractor.sampleTime
                info.offset = 0
                info.flags = videoMediaExtractor.sampleFlags

                m.writeSampleData(index, sizeBuf, info)
                videoMediaExtractor.advance()
            }

            videoMediaExtractor.unselectTrack(videoTrackIndex)
            val audioBufferInfo = MediaCodec.BufferInfo()
            audioMediaExtractor.selectTrack(audioTrackIndex)
            var audioTimeOffset: Long = 0
            var audioSampleTime: Long = 0
            // Repeat the audio track until it covers the video duration
            while (true) {
                val sampleSize = audioMediaExtractor.readSampleData(sizeBuf, 0)
                if (sampleSize < 0) {
                    audioMediaExtractor.unselectTrack(audioTrackIndex)
                    // At the end of a pass, audioSampleTime holds the last timestamp written. For
                    // example, with a 25,000,000 µs video and a last sample at 9,980,000 µs, the
                    // offset becomes 9,980,000, so a sample read at 0 after re-selecting is
                    // written at 9,980,000.
                    if (audioSampleTime < duration) {
                        audioTimeOffset = audioSampleTime
                        audioMediaExtractor.selectTrack(audioTrackIndex)
                        continue
                    }
                    break
                }
                audioBufferInfo.size = sampleSize
                audioSampleTime = audioMediaExtractor.sampleTime + audioTimeOffset
                audioBufferInfo.presentationTimeUs = audioSampleTime
                // Reaching the video duration ends the loop, which cuts the audio to the video
                // length. When the video format had no duration, duration is 0 and the loop stops
                // at the first sample with a time above 0.
                if (audioSampleTime > duration) {
                    audioMediaExtractor.unselectTrack(audioTrackIndex)
                    break
                }
                audioBufferInfo.offset = 0
                audioBufferInfo.flags = audioMediaExtractor.sampleFlags
                m.writeSampleData(index2, sizeBuf, audioBufferInfo)
                audioMediaExtractor.advance()
            }
        } finally {
            // Each release step has its own try so one failing call does not skip the rest. muxer
            // is null if the failure came before it was created, and stop() on a muxer that never
            // started throws and is only logged.
            try {
                muxer?.stop()
            } catch (e: Exception) {
                RxLogger.logError(e)
            }
            try {
                muxer?.release()
            } catch (e: Exception) {
                RxLogger.logError(e)
            }
            try {
                videoMediaExtractor.release()
            } catch (e: Exception) {
                RxLogger.logError(e)
            }
            try {
                audioMediaExtractor.release()
            } catch (e: Exception) {
                RxLogger.logError(e)
            }
        }

        // A false result from moveFile is the only way to reach the error below.
        if (task.safHelper.moveFile(context, outPath, outputFile)) {
            return outputFile
        }
        // Builds an IOException listing the persisted URI permissions, the document tree path for
        // outputFile and the external storage roots. If gathering those throws, a generic
        // localized message is used instead, and either way the exception goes to the caller.
        val error: Exception = try {
            val perm = StorageUtils.listPersistedUriPermissions(context)
            val grantedPerms = perm.joinToString { it.uri.toString() }
            val internal = task.safHelper.getDocumentTree(context, outputFile)
            val permPath = internal.first
            val root = StorageUtils.getExternalStorageRoots(context).joinToString()
            IOException("Could not create out stream for $outputFile, perm path: $permPath, granted perms: [$grantedPerms], ext paths: [$root]")
        } catch (e: Throwable) {
            Exception(context.getString(R.string.unknown_error_occurred), null)
        }
        throw error
    }

}
