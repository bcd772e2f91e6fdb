/*
 * Small file helpers used by the ad blocker: one reads a whole stream into a string, the other
 * copies a file byte by byte and can delete the source. copyFile creates the output's parent
 * directories, logs any failure instead of throwing, removes a partial output, and always tries to
 * close both streams.
 */
package com.code.data.scrapper.adblock

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object FileUtils {
    /**
     * Convert stream to string.
     *
     * @param inStream inStream
     * @return string
     */
    fun convertStreamToString(inStream: InputStream): String {
        val reader = BufferedReader(InputStreamReader(inStream))
        var line: String?
        val builder = StringBuilder()
        // Each line is followed by a newline, so the result ends with one even if the input did
        // not; an empty stream gives an empty string.
        while (reader.readLine().also { line = it } != null) {
            builder.append(line)
            builder.append("\n")
        }
        reader.close()
        return builder.toString()
    }

    /**
     * Copy file.
     *
     * @param inputFile  inputFile
     * @param outputFile outputFile
     */
    fun copyFile(
        inputFile: String,
        outputFile: String,
        delete: Boolean,
    ) {
        val input = File(inputFile)
        // A missing input file makes the call do nothing, without any error.
        if (input.exists()) {
            var fis: FileInputStream? = null
            var fos: FileOutputStream? = null
            try {
                val output = File(outputFile)
                val dir = output.parentFile
                if (dir != null && !dir.exists()) {
                    dir.mkdirs()
                }
                fis = FileInputStream(input)
                fos = FileOutputStream(output)
                val buffer = ByteArray(1024)
                var len: Int
                while (fis.read(buffer).also { len = it } != -1) {
                    fos.write(buffer, 0, len)
                }
                fos.flush()
                // The source is deleted only after the whole copy and flush succeed.
                if (delete) {
                    input.delete()
                }
            } catch (ignored: Throwable) {
                logging.RxLogger.logError(ignored)
                // A partly written output is removed rather than left truncated.
                if (fos != null) {
                    File(outputFile).delete()
                }
            } finally {
                // Each stream is closed in its own try, so a failing close on one still lets the
                // other close.
                try {
                    fis?.close()
                } catch (ignored: IOException) {
                    logging.RxLogger.logError(ignored)
                }
                try {
                    fos?.close()
                } catch (ignored: IOException) {
                    logging.RxLogger.logError(ignored)
                }
            }
        }
    }
}
