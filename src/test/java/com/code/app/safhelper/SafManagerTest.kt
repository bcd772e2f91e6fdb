package com.code.app.safhelper

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Environment
import android.provider.DocumentsContract
import com.code.app.AppRunner
import documents.DocumentTrees
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** The storage rules under the folder choice: free space, path <-> tree mapping, file work through a grant. */
@RunWith(AppRunner::class)
class SafManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val root get() = Environment.getExternalStorageDirectory().absolutePath
    private val rw = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION

    @Test
    fun freeSpaceFallsBackToTheCacheFolderOfTheSameVolume() {
        // Android's layout of an app's external cache folder (Robolectric's own has no /Android/data part).
        val volume = File(app.filesDir, "volume").absolutePath
        // The cache folder is built inside the volume in Android's layout, and it is the only
        // cache dir the host context reports.
        val cache = File(volume, "Android/data/${app.packageName}/cache").apply { mkdirs() }
        val host = object : ContextWrapper(app) {
            // The wrapper returns itself as its application context, so a lookup through that
            // context still sees the overridden cache dirs.
            override fun getApplicationContext(): Context = this
            override fun getExternalCacheDirs(): Array<File> = arrayOf(cache)
        }
        val manager = SafManager(host).apply { init(host, volume) }
        val target = "$volume/Movies/clip.mp4"
        // The path's own stats are unusable; the volume's cache folder has 25 free blocks of 4096 bytes.
        ShadowStatFs.registerStats("$volume/Movies", 100, 0, -1)
        ShadowStatFs.registerStats(cache, 100, 50, 25)
        assertEquals(25L * 4096, manager.getAvailableSpace(target))
        assertFalse("no file is made to read the stats", File(target).exists())
    }

    @Test
    fun pathsAndTreeUrisMapBothWays() {
        val tree = DocumentTrees.treeUriOf(app, "$root/Download/Videos")!!
        assertEquals(ExternalStorageDocuments.AUTHORITY, tree.authority)
        assertEquals("primary:Download/Videos", DocumentsContract.getTreeDocumentId(tree))
        assertEquals("$root/Download/Videos", DocumentTrees.pathOf(app, tree))
        assertEquals(root, DocumentTrees.pathOf(app, ExternalStorageDocuments.treeUri("")))
        // A path outside external storage maps to no tree.
        assertNull(DocumentTrees.treeUriOf(app, "/proc/self"))

        // The deepest granted tree holding a path serves it; a name that only starts alike does not count.
        app.contentResolver.takePersistableUriPermission(ExternalStorageDocuments.treeUri("Download"), rw)
        app.contentResolver.takePersistableUriPermission(ExternalStorageDocuments.treeUri("Download/Videos"), rw)
        // With both Download and Download/Videos granted, a.mp4 is served by the deeper tree.
        assertEquals("$root/Download/Videos", DocumentTrees.fromPath(app, "$root/Download/Videos/a.mp4").first)
        assertEquals(ExternalStorageDocuments.treeUri("Download"), DocumentTrees.fromPath(app, "$root/Download/b.mp4").second)
        // "Downloads" only starts like "Download", so no granted tree covers it.
        assertNull(DocumentTrees.fromPath(app, "$root/Downloads/c.mp4").second)
    }

    @Test
    fun grantedTreeCarriesTheFileWorkAndOtherPathsUsePlainFiles() {
        // Installs the provider so content calls on the external-storage authority reach it.
        ExternalStorageDocuments.install()
        File(root, "Download").mkdirs()
        val manager = SafManagerProvider.getInstance(app)
        val inTree = "$root/Download/clips/a.mp4"
        // Before any grant, no tree covers the path.
        assertFalse(manager.getDocumentTree(app, inTree).second != null)

        app.contentResolver.takePersistableUriPermission(ExternalStorageDocuments.treeUri("Download"), rw)
        assertTrue(manager.isFileAccessible(app, inTree))
        assertFalse(manager.exists(inTree))
        // Creating through the tree makes the file on disk, including the clips folder that did
        // not exist yet.
        val uri = manager.createUri(app, inTree, true)!!
        assertEquals(ExternalStorageDocuments.AUTHORITY, uri.authority)
        assertTrue(File(inTree).isFile)
        assertTrue(manager.exists(inTree))
        File(inTree).writeBytes(ByteArray(10))
        assertEquals(10L, manager.getFileSize(inTree))
        assertTrue(manager.deleteFile(app, inTree))
        assertFalse(File(inTree).exists())

        val plain = File(app.filesDir, "tmp/b.bin").absolutePath
        // For a plain path that does not exist, create false gives no uri and create true gives a
        // file uri.
        assertNull(manager.createUri(app, plain, false))
        assertEquals("file", manager.createUri(app, plain, true)!!.scheme)
        // ensureFolder also makes nested folders outside any tree.
        assertTrue(manager.ensureFolder(app, File(app.filesDir, "x/y")))
        assertTrue(File(app.filesDir, "x/y").isDirectory)
    }
}
