/*
 * Checks the volume page's seek bars against the shadow AudioManager. The tests cover bars opening
 * at the current stream volumes, one bar writing only its own stream on release, and the all bar
 * scaling every stream. bars maps each bar id to its stream. mapOf keeps insertion order, which
 * the index-based test relies on.
 */
package com.dorsalin.volumebooster

import android.media.AudioManager
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VolumeTest {
    private val bars = mapOf(R.id.seekBarAlarm to AudioManager.STREAM_ALARM, R.id.seekBarCall to AudioManager.STREAM_VOICE_CALL,
            R.id.seekBarMedia to AudioManager.STREAM_MUSIC, R.id.seekBarRingtone to AudioManager.STREAM_RING)

    private fun startVolumePage(): MainActivity {
        val activity = startMain()
        activity.choose(R.id.navigation_volume)
        return activity
    }

    @Test
    fun barsOpenAtStreamVolumes() {
        val audio = audioManager()
        // Distinct volumes 1 to 4 in map order, so a bar wired to the wrong stream shows the wrong
        // progress.
        bars.values.forEachIndexed { i, stream -> audio.setStreamVolume(stream, i + 1, 0) }
        val activity = startVolumePage()
        bars.entries.forEachIndexed { i, (id, stream) ->
            val bar = activity.findViewById<SeekBar>(id)
            assertEquals(audio.getStreamMaxVolume(stream), bar.max)
            assertEquals(i + 1, bar.progress)
        }
    }

    @Test
    fun releasingOneBarSetsOnlyItsStream() {
        val audio = audioManager()
        val activity = startVolumePage()
        val bar = activity.findViewById<SeekBar>(R.id.seekBarMedia)
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        // Set while tracking, so only the release below should write the volume.
        bar.progress = 9
        // Nothing is set while the bar is held.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        listener.onStopTrackingTouch(bar)
        // Only music should become 9; the other three stay at 0.
        for ((_, stream) in bars) assertEquals(if (stream == AudioManager.STREAM_MUSIC) 9 else 0, audio.getStreamVolume(stream))
    }

    @Test
    fun allBarSetsEveryStreamToItsShare() {
        val audio = audioManager()
        val activity = startVolumePage()
        activity.findViewById<SeekBar>(R.id.seekBarAll).progress = 37
        for ((id, stream) in bars) {
            // Multiply before dividing: a maximum of 15 gives 15*37/100 = 555/100 = 5 with integer
            // division, whereas 37/100 first would always give 0.
            val expected = audio.getStreamMaxVolume(stream) * 37 / 100
            assertEquals(expected, audio.getStreamVolume(stream))
            assertEquals(expected, activity.findViewById<SeekBar>(id).progress)
        }
    }
}
