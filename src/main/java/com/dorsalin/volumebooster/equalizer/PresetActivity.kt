/*
 * Lists the device equalizer's built-in presets with icons and returns the tapped one to the
 * caller. The Equalizer is created only to read the preset count and names, and onDestroy releases
 * it. Tapping a row stores its position in the position extra, sets result code 123 and finishes.
 */
package com.dorsalin.volumebooster.equalizer

import android.content.Intent
import android.media.audiofx.Equalizer
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.widget.AdapterView
import android.widget.ListView

import com.dorsalin.volumebooster.R

class PresetActivity : AppCompatActivity() {
    /**
     * Stays null when the device cannot create an equalizer. The preset loop and onDestroy both
     * check for that with ?.
     */
    private var mEqualizer: Equalizer? = null

    private val equalizerPresetList = ArrayList<String>()
    /**
     * PresetAdapter reads one icon per row by position, so this array must hold at least as many
     * entries as the equalizer reports presets, in preset order.
     */
    var imgAvatar = intArrayOf(R.drawable.ic_preset_default, R.drawable.ic_preset_classical, R.drawable.ic_preset_dance, R.drawable.ic_preset_flat,
            R.drawable.ic_preset_country, R.drawable.ic_preset_metal, R.drawable.ic_preset_grunge, R.drawable.ic_preset_jazz, R.drawable.ic_preset_treble,
            R.drawable.ic_preset_rock
    )

    private fun initEqualizer() {
        try {
            mEqualizer = null
            // Priority 0 on audio session 0, the global output mix. Only
            // UnsupportedOperationException is caught, and in that case mEqualizer stays null.
            mEqualizer = Equalizer(0, 0)
            mEqualizer!!.enabled = true
        } catch (e: UnsupportedOperationException) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.list_preset)
        initEqualizer()
        // Rows are added in preset-index order, so a clicked row position equals the Equalizer
        // preset index.
        // A device without an equalizer lists no presets.
        for (item in 0 until (mEqualizer?.numberOfPresets ?: 0)) {
            val presetName = mEqualizer!!.getPresetName(item.toShort())
            equalizerPresetList.add(presetName)
        }
        findViewById<ListView>(R.id.list_preset).adapter = PresetAdapter(this@PresetActivity, equalizerPresetList, imgAvatar)
        findViewById<ListView>(R.id.list_preset).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            // Hand the chosen preset position back to the caller
            val intent = Intent()
            intent.putExtra("position", position)
            // The caller has to check for result code 123, not RESULT_OK.
            setResult(123, intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mEqualizer?.release()
    }
}
