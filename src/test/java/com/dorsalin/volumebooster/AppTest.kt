/*
 * Robolectric tests of the app's navigation: the splash screen handing on to MainActivity, the
 * bottom navigation moving the ViewPager, the "setting" extra choosing the starting page, and the
 * two-press back exit. startMain builds MainActivity through its whole lifecycle. choose selects a
 * bottom item and then runs the main looper, so any work the selection posted has run before an
 * assertion reads the page.
 */
package com.dorsalin.volumebooster

import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Starts MainActivity as the app does; a page is chosen through the bottom navigation. */
fun startMain(intent: android.content.Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

fun MainActivity.choose(itemId: Int) {
    findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = itemId
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Pages and menu items share the indexes 0 to 3, so page() and checked() compare by the same
     * position.
     */
    private fun MainActivity.page() = findViewById<ViewPager>(R.id.mPager).currentItem
    private fun MainActivity.checked(position: Int) =
            findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(position).isChecked

    @Test
    fun splashHandsOnToMainActivity() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun eachBottomItemShowsItsPage() {
        val activity = startMain()
        assertEquals(0, activity.page())
        assertTrue(activity.checked(0))
        val items = intArrayOf(R.id.navigation_booster, R.id.navigation_volume, R.id.navigation_equalizer, R.id.navigation_setting)
        // The order 0→2→1→3→0 moves forward, back and across more than one page, ending on the
        // first; at each stop exactly one item may be checked.
        for (position in intArrayOf(2, 1, 3, 0)) {
            activity.choose(items[position])
            assertEquals(position, activity.page())
            for (other in 0..3) assertEquals(other == position, activity.checked(other))
        }
    }

    @Test
    fun settingExtraOpensSettingsPage() {
        // The extra's value is the page index: 3 is the page of the settings item.
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("setting", 3)
        val activity = startMain(intent)
        assertEquals(3, activity.page())
        assertTrue(activity.checked(3))
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val activity = startMain()
        activity.onBackPressed()
        // The first press only shows the double_back toast and keeps the activity open.
        assertEquals(activity.getString(R.string.double_back), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // After two seconds a press counts as a first one again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001))
        // The clock moved 2001 ms, just past the two-second window, so this press starts a new
        // pair and only the next one finishes.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
