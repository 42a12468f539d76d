/*
 * Robolectric tests of picking and playing a song on the equalizer page, plus the timer helpers.
 * SongsProvider is registered under the media store's authority, so MusicActivity's query gets two
 * fixed songs, and ShadowMediaPlayer is told that the second one lasts 60000 ms. startPlaying goes
 * from the equalizer page through MusicActivity and back with "Evening" chosen. The tests then
 * move the main looper's clock and read the time label, the song bar and the play icon.
 */
package com.dorsalin.volumebooster

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import com.dorsalin.volumebooster.equalizer.music.MusicActivity
import com.dorsalin.volumebooster.equalizer.music.MusicAdapter
import com.dorsalin.volumebooster.utils.Helpers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** The device's songs for the tests. */
class SongsProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Every query gets the same two rows, whatever the uri, selection or sort, with values in
     * projection order; MusicActivity asks for the title and then the path, so the columns line
     * up.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(projection)
        cursor.addRow(arrayOf("Morning", "/sdcard/Music/morning.mp3"))
        cursor.addRow(arrayOf("Evening", "/sdcard/Music/evening.mp3"))
        return cursor
    }
    /**
     * The other provider calls return null or 0 and change nothing.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MusicTest {
    private val looper = shadowOf(Looper.getMainLooper())

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.click(id: Int) = findViewById<ImageView>(id).performClick()
    /**
     * The resource id the play button's drawable was created from, which tells the play icon from
     * the pause icon.
     */
    private fun MainActivity.playIcon() = shadowOf(findViewById<ImageView>(R.id.imgPlay).drawable).createdFromResId

    /** Picks "Evening" (one minute long) in MusicActivity and hands it to the Equalizer page. */
    private fun startPlaying(): MainActivity {
        // The second value is the player's preparation delay; 0 makes the song ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/evening.mp3"), ShadowMediaPlayer.MediaInfo(60000, 0))
        Robolectric.setupContentProvider(SongsProvider::class.java, MediaStore.AUTHORITY)
        // With the permission granted, MusicActivity loads the songs in onCreate instead of asking
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = startMain()
        activity.choose(R.id.navigation_equalizer)
        // With no song chosen yet, play opens the list too.
        activity.click(R.id.imgPlay)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MusicActivity::class.java.name, request.component!!.className)

        val music = Robolectric.buildActivity(MusicActivity::class.java, request).setup().get()
        val list = music.findViewById<ListView>(R.id.list_music)
        // The rows keep the provider's order, because its cursor ignores the title sort.
        assertEquals(listOf("Morning", "Evening"), (0 until list.adapter.count).map {
            (list.adapter.getItem(it) as MusicAdapter.MusicObject).titleMusic
        })
        shadowOf(list).performItemClick(1)
        assertTrue(music.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(music).resultCode)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(music).resultIntent)
        return activity
    }

    @Test
    fun chosenSongPlaysOnThePage() {
        val activity = startPlaying()
        assertEquals("Evening", activity.text(R.id.tvSong))
        assertTrue(activity.findViewById<SeekBar>(R.id.sbPlaySong).isEnabled)
        assertEquals(R.mipmap.ic_pause, activity.playIcon())
        // 6500 ms of 60000 ms is 10.8%, truncated to 10 for the bar, and the label shows whole
        // seconds.
        looper.idleFor(Duration.ofMillis(6500))
        assertEquals("0:06", activity.text(R.id.tvStartTime))
        assertEquals("1:00", activity.text(R.id.tvEndTime))
        assertEquals(10, activity.findViewById<SeekBar>(R.id.sbPlaySong).progress)
    }

    @Test
    fun playPausesAndResumes() {
        val activity = startPlaying()
        // Pausing just after two seconds freezes the label at "0:02" for the next three seconds;
        // resuming then adds three more, reaching "0:05".
        looper.idleFor(Duration.ofMillis(2050))
        activity.click(R.id.imgPlay)
        assertEquals(R.mipmap.ic_play, activity.playIcon())
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals("0:02", activity.text(R.id.tvStartTime))
        activity.click(R.id.imgPlay)
        assertEquals(R.mipmap.ic_pause, activity.playIcon())
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals("0:05", activity.text(R.id.tvStartTime))
    }

    @Test
    fun forwardRewindAndSongBarMoveThePlayer() {
        val activity = startPlaying()
        looper.idleFor(Duration.ofMillis(2050))
        activity.click(R.id.imgPlay)
        // With playback paused, only the buttons move the position: rewind from about two seconds
        // stops at 0:00, forward then reaches 0:05, and rewind from there returns to 0:00.
        activity.click(R.id.imgRewind)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals("0:00", activity.text(R.id.tvStartTime))
        activity.click(R.id.imgForward)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals("0:05", activity.text(R.id.tvStartTime))
        activity.click(R.id.imgRewind)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals("0:00", activity.text(R.id.tvStartTime))

        val bar = activity.findViewById<SeekBar>(R.id.sbPlaySong)
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        // progressToTimer turns 95 of 60000 ms into 57000 ms, shown as "0:57"; forward from there
        // stops at the song's end, "1:00".
        bar.progress = 95
        listener.onStopTrackingTouch(bar)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals("0:57", activity.text(R.id.tvStartTime))
        activity.click(R.id.imgForward)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals("1:00", activity.text(R.id.tvStartTime))
    }

    @Test
    fun comingBackWithNoSongKeepsTheEarlierOne() {
        val activity = startPlaying()
        activity.click(R.id.imgPlayList)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // A cancelled pick with no data must leave the current song and its playing state
        // untouched.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertEquals("Evening", activity.text(R.id.tvSong))
        assertEquals(R.mipmap.ic_pause, activity.playIcon())
    }

    @Test
    fun timerRulesAtTheirEdges() {
        // 999 ms truncates to 0 seconds, and 3600000 is the first value that shows hours.
        assertEquals("0:00", Helpers.milliSecondsToTimer(999))
        assertEquals("0:59", Helpers.milliSecondsToTimer(59999))
        assertEquals("1:00:00", Helpers.milliSecondsToTimer(3600000))
        assertEquals("1:02:03", Helpers.milliSecondsToTimer(3723000))
        // 0.0 / 0 is NaN, and Kotlin's toInt turns NaN into 0, which is how a song of no length
        // gives 0.
        assertEquals(0, Helpers.getProgressPercentage(0, 0))
        assertEquals(100, Helpers.getProgressPercentage(60000, 60000))
        // 20000 / 60000 * 100 is 33.33, truncated to 33.
        assertEquals(33, Helpers.getProgressPercentage(20000, 60000))
        assertEquals(30000, Helpers.progressToTimer(50, 60000))
        assertEquals(60000, Helpers.progressToTimer(100, 60000))
    }
}
