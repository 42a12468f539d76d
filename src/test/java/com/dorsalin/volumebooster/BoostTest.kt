/*
 * Robolectric tests of the boost flow: tapping imgBooster on the main page, the CatLoading screen
 * and BoostedCompleteActivity. The tests read and set every stream in STREAMS on the audio
 * service. runCatLoading drives CatLoading through its two-second delay and returns the screen it
 * opens. The completion test also checks that the notification and the stored KEY_NOTIFY_WIDGET
 * flag follow the switch.
 */
package com.dorsalin.volumebooster

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.SwitchCompat
import com.dorsalin.volumebooster.booster.BoostedCompleteActivity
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BoostTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun assertAllAtMax() {
        val audio = audioManager()
        for (stream in STREAMS) assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream))
    }

    /** Runs CatLoading with the intent it was started with and returns what it opened next. */
    private fun runCatLoading(intent: Intent): Intent {
        val loading = Robolectric.buildActivity(CatLoading::class.java, intent).setup().get()
        // CatLoading waits 2000 ms before opening the next screen, so moving the clock exactly two
        // seconds is enough for that task to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(loading.isFinishing)
        return shadowOf(loading).nextStartedActivity
    }

    @Test
    fun tapRaisesEveryStreamAndLeadsThroughCatLoading() {
        val activity = startMain()
        activity.findViewById<android.view.View>(R.id.imgBooster).performClick()
        // The streams are at their maximum before CatLoading has run, so the tap itself raised
        // them.
        assertAllAtMax()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CatLoading::class.java.name, started.component!!.className)
        // The default is true, so a missing extra fails here just as a true one would.
        assertFalse(started.getBooleanExtra("showAds", true))
        assertEquals(BoostedCompleteActivity::class.java.name, runCatLoading(started).component!!.className)
    }

    @Test
    fun tapAtMaximumOpensCompletionDirectly() {
        val audio = audioManager()
        // With every stream already at its maximum, the tap skips CatLoading and goes straight to
        // the completion screen.
        for (stream in STREAMS) audio.setStreamVolume(stream, audio.getStreamMaxVolume(stream), 0)
        val activity = startMain()
        activity.findViewById<android.view.View>(R.id.imgBooster).performClick()
        assertEquals(activity.getString(R.string.max_volume), ShadowToast.getTextOfLatestToast())
        assertEquals(BoostedCompleteActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun catLoadingFromNotificationRaisesStreamsItself() {
        val intent = Intent(context, CatLoading::class.java).putExtra("showAds", true)
        // Nothing raised the streams beforehand, so reaching the maximum shows that CatLoading
        // raised them itself.
        assertEquals(BoostedCompleteActivity::class.java.name, runCatLoading(intent).component!!.className)
        assertAllAtMax()
    }

    @Test
    fun completionScreenClosesAndSwitchesWidget() {
        val complete = Robolectric.buildActivity(BoostedCompleteActivity::class.java).setup().get()
        val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val swNotify = complete.findViewById<SwitchCompat>(R.id.swNotify)
        assertFalse(swNotify.isChecked)

        // Each switch change must both post or cancel notification 5555 and store the same state;
        // the reads use the opposite default, so a missing key fails.
        swNotify.isChecked = true
        assertNotNull(manager.getNotification(5555))
        assertTrue(PreManager.get(context).getBoolean(PreManager.KEY_NOTIFY_WIDGET, false))
        swNotify.isChecked = false
        assertNull(manager.getNotification(5555))
        assertFalse(PreManager.get(context).getBoolean(PreManager.KEY_NOTIFY_WIDGET, true))

        complete.findViewById<android.view.View>(R.id.imgClose).performClick()
        assertTrue(complete.isFinishing)
    }
}
