/*
 * Follows the same hand-off a user sees. Robolectric records started activities but never launches
 * them, so the splash's recorded intent is replayed into a second controller by hand. NATIVE
 * graphics mode makes draw() render real pixels, which is why the saved image shows the laid-out
 * home screen.
 */
package com.norrilor

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README), not a test: launches the manifest's launcher activity under
 * Robolectric, lets the splash run out into the home screen and saves a PNG of that screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The package manager resolves the manifest's launcher activity; the !! stops the run if
        // there is none.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(activityClass(launcher.component!!.className), launcher).setup().get()
        waitOutSplash()

        val next = shadowOf(splash).nextStartedActivity
        // The recorded intent is passed on, so the home activity receives whatever extras the
        // splash put in it.
        val home = Robolectric.buildActivity(activityClass(next.component!!.className), next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val screen = home.window.decorView
        // The decor view has a size only because setup laid it out; a width or height of zero
        // would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory of the run.
        val png = File("target/screenshots/home.png").absoluteFile
        png.parentFile!!.mkdirs()
        // PNG is lossless, so the quality value of 100 changes nothing.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${home.javaClass.simpleName} is on screen; saved ${png.path}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(name: String) = Class.forName(name) as Class<out Activity>
}
