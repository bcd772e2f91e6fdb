/*
 * Fixes FileUtils' file-name, size and extension formatting with literal inputs and expected
 * strings.
 */
package app.promotion

import org.junit.Assert.assertEquals
import org.junit.Test

/** The name and size rules that the download dialog and the list show. */
class FileUtilsTest {
    @Test
    fun fileNamesLoseAccentsAndForbiddenCharacters() {
        assertEquals("Cafe ab c", FileUtils.sanitizeFileName("Café: a/b?  c\n"))
        assertEquals("", FileUtils.sanitizeFileName(""))
    }

    @Test
    fun sizesUse1024StepsAndOnlyGigabytesShowDecimals() {
        assertEquals("500 B", FileUtils.formatFileSize(500))
        // 1536 bytes is 1.5 KB yet shows as 1 KB, and the same holds for 1.5 MB below: under a
        // gigabyte the fraction is dropped, not rounded.
        assertEquals("1 KB", FileUtils.formatFileSize(1536))
        assertEquals("1 MB", FileUtils.formatFileSize(1572864))
        // 1610612736 is exactly 1.5 × 1024³, shown with two decimals.
        assertEquals("1.50 GB", FileUtils.formatFileSize(1610612736))
        assertEquals("na", FileUtils.formatFileSize(-1))
        assertEquals("", FileUtils.formatProgress(5, 0))
    }

    @Test
    fun extensionsComeFromTheLastDotAndAreLowerCase() {
        assertEquals(".mp4", FileUtils.getUrlExtension("https://media.example.com/v/clip.MP4?x=1", true))
        assertEquals("", FileUtils.getUrlExtension("no-dot-here", true))
        // Only the last dot counts, so the one in the folder name b.c is skipped.
        assertEquals("jpg", FileUtils.getFileExtension("/a/b.c/photo.JPG"))
    }
}
