/*
 * Checks under Robolectric the widget notification and the service its buttons start. The tests
 * cover posting from the main screen, the four button actions, the volume change or screen each
 * action leads to, and that a null intent changes nothing. startService builds a fresh service and
 * delivers one intent through onStartCommand. Results are read from the shadow AudioManager and
 * from the shadow application's queues of started services and activities. nextStartedService and
 * nextStartedActivity pop the oldest entry, so the order of reads must match the order of starts.
 */
package com.dorsalin.volumebooster

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.widget.FrameLayout
import com.dorsalin.volumebooster.booster.CatLoading
import com.dorsalin.volumebooster.notification.NotificationService
import com.dorsalin.volumebooster.utils.PreManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The streams that SILENT and NORMAL are expected to set; the same list is used to seed and to
 * check.
 */
val STREAMS = intArrayOf(AudioManager.STREAM_SYSTEM, AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING,
        AudioManager.STREAM_ALARM, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_NOTIFICATION)

/**
 * Top level so VolumeTest shares it; Robolectric's shadow keeps stream volumes in memory and
 * resets them between tests.
 */
fun audioManager() = RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun startService(intent: Intent?): NotificationService {
        // create() runs onCreate only, so onStartCommand is called by hand with flags 0 and start
        // id 1, giving each test exactly one command.
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        service.onStartCommand(intent, 0, 1)
        return service
    }

    private fun action(action: String) = Intent(context, NotificationService::class.java).setAction(action)

    @Test
    fun mainActivityPostsWidgetWhoseButtonsStartTheService() {
        val activity = startMain()
        val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val contentView = manager.getNotification(5555).contentView
        assertEquals(R.layout.widget_notification, contentView.layoutId)
        assertTrue(PreManager.get(context).getBoolean(PreManager.KEY_NOTIFY_WIDGET, false))

        // Inflating the RemoteViews into real views with a throwaway parent lets performClick fire
        // each button's PendingIntent.
        val widget = contentView.apply(activity, FrameLayout(activity))
        val buttons = mapOf(R.id.layout_silent to "SILENT", R.id.layout_normal to "NORMAL",
                R.id.layout_boosted to "BOOST", R.id.layout_setting to "SETTING")
        for ((id, action) in buttons) {
            widget.findViewById<android.view.View>(id).performClick()
            // Pops one queued start per click; a click that started nothing or started two would
            // misalign every later iteration.
            val started = shadowOf(context).nextStartedService
            assertEquals(NotificationService::class.java.name, started.component!!.className)
            assertEquals(action, started.action)
        }
    }

    @Test
    fun silentAndNormalSetEveryStream() {
        val audio = audioManager()
        // Seeding 3 makes the SILENT result of 0 a visible change.
        for (stream in STREAMS) audio.setStreamVolume(stream, 3, 0)
        startService(action(MainActivity.ACTION_SILENT))
        for (stream in STREAMS) assertEquals(0, audio.getStreamVolume(stream))
        startService(action(MainActivity.ACTION_NORMAL))
        // Integer division: a stream with a maximum of 15 is expected at 7, and one with 7 at 3.
        for (stream in STREAMS) assertEquals(audio.getStreamMaxVolume(stream) / 2, audio.getStreamVolume(stream))
    }

    @Test
    fun boostAndSettingOpenTheirScreens() {
        startService(action(MainActivity.ACTION_BOOST))
        val boost = shadowOf(context).nextStartedActivity
        assertEquals(CatLoading::class.java.name, boost.component!!.className)
        assertTrue(boost.getBooleanExtra("showAds", false))

        startService(action(MainActivity.ACTION_SETTING))
        val setting = shadowOf(context).nextStartedActivity
        assertEquals(MainActivity::class.java.name, setting.component!!.className)
        // Default 0 makes a missing extra fail rather than pass.
        assertEquals(3, setting.getIntExtra("setting", 0))
    }

    @Test
    fun nullIntentChangesNothing() {
        val audio = audioManager()
        for (stream in STREAMS) audio.setStreamVolume(stream, 3, 0)
        // onStartCommand takes a nullable intent, and the service must treat it as no action.
        startService(null)
        for (stream in STREAMS) assertEquals(3, audio.getStreamVolume(stream))
        // nextStartedActivity returns null when nothing was started.
        assertEquals(null, shadowOf(context).nextStartedActivity)
    }
}
