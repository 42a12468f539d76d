/*
 * The splash activity is built from the launcher intent, and whatever activity it starts is then
 * built from that started intent. The screen printed and drawn is therefore the real hand-off
 * target, not a fixed class. The fixed screen qualifiers give the window a size, and native
 * graphics mode lets draw produce actual pixels. main runs the class through JUnitCore, outside
 * the normal suite.
 */
package com.dorsalin.volumebooster

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric as a launcher does, prints what is on screen and writes a PNG
 * of the window to target/start.png. Run by main, not by the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    @Test
    fun launch() {
        val context = RuntimeEnvironment.getApplication()
        // Fails here if the manifest declares no launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // The splash must start an activity during setup; otherwise next is null and the next line
        // throws.
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(next.component!!.className) as Class<Activity>
        // visible() attaches the window so the decor view gets measured and laid out with a
        // non-zero size.
        val activity = Robolectric.buildActivity(screen, next).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()

        println("On screen: " + activity.javaClass.name)
        printTexts(activity.window.decorView)
        val root = activity.window.decorView
        // createBitmap throws if the decor view was never laid out and has zero width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target directory must already exist under the working directory; the quality
        // argument has no effect on lossless PNG.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window written to target/start.png")
    }

    private fun printTexts(view: View) {
        // Returning on a hidden view also skips its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Must be set before runClasses, since Robolectric reads it when the run starts.
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore.runClasses(Start::class.java)
            // Prints each failure's stack trace, since JUnitCore alone reports nothing.
            result.failures.forEach { println(it.trace) }
            // Robolectric leaves threads running.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
