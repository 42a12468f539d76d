/*
 * Robolectric tests of the equalizer page in MainActivity and of PresetActivity, run against
 * DeviceEqualizer. Each test opens the page through startEqualizerPage and then checks the bars,
 * the dB labels, the stored PreManager values and the band levels of the Equalizer that last had a
 * parameter set. Bar progress and band level differ by a fixed 1500: progress 1500 is 0 millibels,
 * 2000 is 500 and 900 is -600, as the assertions show.
 */
package com.dorsalin.volumebooster

import android.media.audiofx.Equalizer
import android.support.v7.widget.SwitchCompat
import android.widget.Button
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import com.dorsalin.volumebooster.equalizer.PresetActivity
import com.dorsalin.volumebooster.utils.PreManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class EqualizerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * bars, levels and keys list the five bands in the same order, so one index picks a band's
     * bar, its dB label and its stored key.
     */
    private val bars = intArrayOf(R.id.sbEqualizer1, R.id.sbEqualizer2, R.id.sbEqualizer3, R.id.sbEqualizer4, R.id.sbEqualizer5)
    private val levels = intArrayOf(R.id.tvEqualizerDb1, R.id.tvEqualizerDb2, R.id.tvEqualizerDb3, R.id.tvEqualizerDb4, R.id.tvEqualizerDb5)
    private val keys = arrayOf(PreManager.KEY_EQUALIZER_1, PreManager.KEY_EQUALIZER_2, PreManager.KEY_EQUALIZER_3,
            PreManager.KEY_EQUALIZER_4, PreManager.KEY_EQUALIZER_5)

    private fun startEqualizerPage(): MainActivity {
        val activity = startMain()
        activity.choose(R.id.navigation_equalizer)
        return activity
    }

    /**
     * Fails with a NullPointerException if no Equalizer has had a parameter set yet.
     */
    private fun equalizer() = DeviceEqualizer.lastWritten!!

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun pageShowsBandsAndRestoresStoredBars() {
        // Band 3 stored at 2000 must come back as progress 2000, the label "5 dB" and a level of
        // 500 millibels, while band 1, with nothing stored, sits at 1500 and "0 dB".
        PreManager.putInt(context, PreManager.KEY_EQUALIZER_3, 2000)
        val activity = startEqualizerPage()
        // The labels come from the lower edges: 460000 milliHertz is 460 Hz, and 1800000 is 1800
        // Hz, shown as "1.8 kHz".
        assertEquals(listOf("30 Hz", "120 Hz", "460 Hz", "1.8 kHz", "7 kHz"),
                listOf(R.id.tvEqualizerHz1, R.id.tvEqualizerHz2, R.id.tvEqualizerHz3, R.id.tvEqualizerHz4, R.id.tvEqualizerHz5)
                        .map { activity.text(it) })
        assertEquals("0 dB", activity.text(R.id.tvEqualizerDb1))
        assertEquals(1500, activity.findViewById<SeekBar>(R.id.sbEqualizer1).progress)
        assertEquals("5 dB", activity.text(R.id.tvEqualizerDb3))
        assertEquals(2000, activity.findViewById<SeekBar>(R.id.sbEqualizer3).progress)
        assertEquals(500.toShort(), equalizer().getBandLevel(2))
        assertEquals("Default", activity.text(R.id.btnPresetType))
    }

    @Test
    fun draggingBandSetsItsLevelAndNamesCustomOnce() {
        val activity = startEqualizerPage()
        val bar = activity.findViewById<SeekBar>(R.id.sbEqualizer1)
        val listener = shadowOf(bar).onSeekBarChangeListener
        // Setting the progress and then calling onStopTrackingTouch plays out a drag that ends at
        // 900; 900 - 1500 gives -600 millibels, shown as "-6 dB".
        bar.progress = 900
        listener.onStopTrackingTouch(bar)
        assertEquals((-600).toShort(), equalizer().getBandLevel(0))
        assertEquals("-6 dB", activity.text(R.id.tvEqualizerDb1))
        assertEquals(900, PreManager.get(context).getInt(PreManager.KEY_EQUALIZER_1, 0))
        assertEquals("Custom", activity.text(R.id.btnPresetType))
        assertTrue(PreManager.get(context).getBoolean(PreManager.KEY_STATE_CUSTOM, false))
        assertEquals("Custom", PreManager.get(context).getString(PreManager.KEY_NAME_PRESET, null))

        // Later drags leave the name alone.
        activity.findViewById<Button>(R.id.btnPresetType).text = "Rock"
        bar.progress = 2100
        listener.onStopTrackingTouch(bar)
        // The second drag still stores its progress, but the button keeps the text it was given.
        assertEquals("Rock", activity.text(R.id.btnPresetType))
        assertEquals(2100, PreManager.get(context).getInt(PreManager.KEY_EQUALIZER_1, 0))
    }

    @Test
    fun switchEnablesAndDisablesBars() {
        val activity = startEqualizerPage()
        val swEnable = activity.findViewById<SwitchCompat>(R.id.swEnable)
        // Turning the switch off must disable all five bars and the Equalizer together, and
        // turning it on must restore both.
        swEnable.isChecked = false
        for (id in bars) assertFalse(activity.findViewById<SeekBar>(id).isEnabled)
        assertFalse(equalizer().enabled)
        swEnable.isChecked = true
        for (id in bars) assertTrue(activity.findViewById<SeekBar>(id).isEnabled)
        assertTrue(equalizer().enabled)
    }

    @Test
    fun chosenPresetIsAppliedAndKept() {
        // Starting as custom lets the end of the test check that picking a preset clears the flag.
        PreManager.putBoolean(context, PreManager.KEY_STATE_CUSTOM, true)
        val activity = startEqualizerPage()
        activity.findViewById<Button>(R.id.btnPresetType).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PresetActivity::class.java.name, request.component!!.className)

        val controller = Robolectric.buildActivity(PresetActivity::class.java, request).setup()
        val presets = controller.get()
        val list = presets.findViewById<ListView>(R.id.list_preset)
        // The rows must show the device's preset names in the equalizer's own order.
        assertEquals(DeviceEqualizer.PRESET_NAMES.toList(), (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.preset_title).text.toString()
        })
        shadowOf(list).performItemClick(1)
        assertTrue(presets.isFinishing)
        // The preset screen answers with result code 123 and the chosen row in "position".
        assertEquals(123, shadowOf(presets).resultCode)
        val result = shadowOf(presets).resultIntent
        assertEquals(1, result.getIntExtra("position", -1))
        // Its own equalizer goes with it.
        controller.destroy()
        // Reading from an Equalizer after release throws IllegalStateException, so this shows that
        // destroy released it.
        assertThrows(IllegalStateException::class.java) {
            ReflectionHelpers.getField<Equalizer>(presets, "mEqualizer").enabled
        }

        shadowOf(activity).receiveResult(request, 123, result)
        assertEquals("Classical", activity.text(R.id.btnPresetType))
        val classical = DeviceEqualizer.PRESET_LEVELS[1]
        // For each band, the bar and the stored value are the preset level plus 1500, and the band
        // level is the preset level itself: band 2 at -200 gives progress 1300 and the label "-2
        // dB".
        for (band in 0..4) {
            assertEquals(classical[band] + 1500, activity.findViewById<SeekBar>(bars[band]).progress)
            assertEquals(classical[band] + 1500, PreManager.get(context).getInt(keys[band], 0))
            assertEquals(classical[band], equalizer().getBandLevel(band.toShort()))
        }
        assertEquals("-2 dB", activity.text(levels[2]))
        assertEquals("Classical", PreManager.get(context).getString(PreManager.KEY_NAME_PRESET, null))
        assertFalse(PreManager.get(context).getBoolean(PreManager.KEY_STATE_CUSTOM, true))
    }

    @Test
    fun pageAndPresetsOpenOnDeviceWithoutEqualizer() {
        // The flag is static, so the finally block clears it for later tests even when an
        // assertion fails.
        DeviceEqualizer.unsupported = true
        try {
            val activity = startEqualizerPage()
            // The song bar is still set up.
            assertFalse(activity.findViewById<SeekBar>(R.id.sbPlaySong).isEnabled)
            // The preset screen must still open, and show no rows, when no equalizer can be made.
            activity.findViewById<Button>(R.id.btnPresetType).performClick()
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            val presets = Robolectric.buildActivity(PresetActivity::class.java, request).setup().get()
            assertEquals(0, presets.findViewById<ListView>(R.id.list_preset).adapter.count)
        } finally {
            DeviceEqualizer.unsupported = false
        }
    }
}
