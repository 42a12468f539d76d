/*
 * Exercises MainActivity's Settings tab: the language popup, the switch that posts or cancels the
 * widget notification, and the switch that pins or disables the boost shortcut. Each test drives
 * real views and shadows. It then checks both the system effect (notification, shortcut, activity
 * title) and the flag stored through PreManager, so the switch and the saved preference must
 * change together. The PreManager reads pass the opposite of the expected value as default, so an
 * unwritten key fails the assertion.
 */
package com.dorsalin.volumebooster

import android.app.NotificationManager
import android.content.Context
import android.content.pm.ShortcutManager
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.dorsalin.volumebooster.booster.CatLoading
import com.dorsalin.volumebooster.utils.PreManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowShortcutManager
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Depth-first search returning the first ListView in the tree, or null when there is none. The
     * test can then reach the popup's list however deeply its content view nests it.
     */
    private fun findList(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findList(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun languagePopupSwitchesBetweenVietnameseAndEnglish() {
        // The controller is kept rather than the activity, because the language choice is expected
        // to recreate it and controller.get() is read afresh each time.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        fun chooseLanguage(position: Int) {
            controller.get().choose(R.id.navigation_setting)
            controller.get().findViewById<View>(R.id.layout_language).performClick()
            // The popup just opened by the click above, the last one shown.
            val popup = shadowOf(context).latestPopupWindow
            val list = findList(popup.contentView)!!
            shadowOf(list).performItemClick(position)
            // Runs work posted to the main thread, such as the recreation, before titles are read.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Item 3 is the settings entry, whose title follows the chosen locale.
        fun settingTitle() = controller.get().findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(3).title.toString()

        val first = controller.get()
        // Position 1 gives Vietnamese and 0 English, as the two title checks show.
        chooseLanguage(1)
        // Identity check that the language change produced a new activity instance.
        assertTrue(first !== controller.get())
        assertEquals("Cài đặt", settingTitle())
        chooseLanguage(0)
        assertEquals("Settings", settingTitle())
    }

    @Test
    fun widgetSwitchPostsAndRemovesNotification() {
        val activity = startMain()
        activity.choose(R.id.navigation_setting)
        val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val swNotify = activity.findViewById<SwitchCompat>(R.id.swNotify)
        // MainActivity posted it on start.
        assertTrue(swNotify.isChecked)
        swNotify.isChecked = false
        assertNull(manager.getNotification(5555))
        assertFalse(PreManager.get(context).getBoolean(PreManager.KEY_NOTIFY_WIDGET, true))
        // Opening the app again keeps it off.
        startMain()
        assertNull(manager.getNotification(5555))
        assertFalse(PreManager.get(context).getBoolean(PreManager.KEY_NOTIFY_WIDGET, true))
        swNotify.isChecked = true
        assertNotNull(manager.getNotification(5555))
        assertTrue(PreManager.get(context).getBoolean(PreManager.KEY_NOTIFY_WIDGET, false))
    }

    @Test
    fun shortcutSwitchPinsAndDisablesBoostShortcut() {
        val activity = startMain()
        activity.choose(R.id.navigation_setting)
        val swShortcut = activity.findViewById<SwitchCompat>(R.id.swShortcut)
        swShortcut.isChecked = true
        // single() fails unless exactly one shortcut is pinned.
        val pinned = context.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals(context.packageName + ".shortcut", pinned.id)
        assertEquals(CatLoading::class.java.name, pinned.intent!!.component!!.className)
        assertTrue(pinned.intent!!.getBooleanExtra("showAds", false))
        assertTrue(PreManager.get(context).getBoolean(PreManager.KEY_SHORTCUT, false))

        swShortcut.isChecked = false
        // The shadow keeps disabled pinned shortcuts in a map of its own.
        val disabled = ReflectionHelpers.getStaticField<Map<String, Any>>(ShadowShortcutManager::class.java, "disabledPinnedShortcuts")
        assertEquals(setOf(context.packageName + ".shortcut"), disabled.keys)
        assertFalse(PreManager.get(context).getBoolean(PreManager.KEY_SHORTCUT, true))
    }
}
