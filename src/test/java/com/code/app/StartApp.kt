package com.code.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The README's start command (not one of the tests: its name does not end in Test). Robolectric plays
 * Android's part: it creates the Application that the manifest names and runs its onCreate, then this
 * builds the manifest's launcher activity with the launch intent, or with `-Dlink=URL` the SEND intent
 * that the app handles, and takes it through its lifecycle; the main looper runs for `-Dseconds`
 * (default 5), the app's log goes to stdout (`-Drobolectric.logging=stdout`) and a PNG of the screen
 * to `-Dshot` (default target/screen.png). No internet: the sites' hosts go to the local stand-in
 * server `sites.LocalSites` (started first; System property `app.endpoint.override`).
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        @JvmStatic
        @BeforeClass
        fun sites() {
            sites.LocalSites.start()
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest names no launcher activity")
        val link = System.getProperty("link")
        val intent = if (link.isNullOrEmpty()) launch else Intent(Intent.ACTION_SEND)
            .setComponent(launch.component).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds((System.getProperty("seconds") ?: "5").toLong()))
        val shot = File(System.getProperty("shot") ?: "target/screen.png")
        shot.absoluteFile.parentFile.mkdirs()
        // a dialog the app shows (the link's file list) is a window of its own: the shot is of it then
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val view: View = if (dialog?.isShowing == true) dialog.window!!.decorView else activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(shot).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to ${shot.absolutePath} (${bitmap.width}x${bitmap.height})")
    }
}
