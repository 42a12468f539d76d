/*
 * Inflates a volume screen with five seek bars. Four are each bound to one AudioManager stream
 * (alarm, voice call, music, ring). The fifth is a master bar that scales all four together. Each
 * stream bar only records its level while dragging and writes it to the stream when the touch is
 * released. The master bar writes every stream on each progress change. The max fields filled
 * during setup are shared with the master bar's listener and must be set before that bar moves.
 */
package com.dorsalin.volumebooster.volume

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import com.dorsalin.volumebooster.R
import com.solar.sdk.AdHelper

class VolumeFragment : Fragment() {

    /**
     * Per-stream cache: the max fields hold the stream's range and are read by setVolumeAll. The
     * current fields hold the level waiting to be written on touch release.
     */
    private var maxAlarm: Int = 0
    private var currentAlarm: Int = 0
    private var maxCall: Int = 0
    private var currentCall: Int = 0
    private var maxMusic: Int = 0
    private var currentMusic: Int = 0
    private var maxRing: Int = 0
    private var currentRing: Int = 0

    private var audioManager: AudioManager? = null

    @SuppressLint("CommitPrefEdits")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // activity!! throws if the fragment is not attached. The manager is stored before the
        // setup calls below, which all dereference it.
        audioManager = this.activity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val view = inflater.inflate(R.layout.fragment_volume, container, false)

        setVolumeAlarm(view)
        setVolumeCall(view)
        setVolumeAll(view)
        setVolumeRing(view)
        setVolumeMusic(view)

        // Loads a banner into frame_ads_volume through AdHelper with the two placement identifiers
        // given.
        AdHelper.loadBannerAds(this.activity!!, view.findViewById<FrameLayout>(R.id.frame_ads_volume), "YOUR_FB_BANNER_PLACEMENT_ID", "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN")

        return view
    }

    private fun setVolumeAlarm(view: View) {
        maxAlarm = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_ALARM)
        currentAlarm = audioManager!!.getStreamVolume(AudioManager.STREAM_ALARM)
        // max is set before progress, so the starting level is clamped against the stream's own
        // range.
        view.findViewById<SeekBar>(R.id.seekBarAlarm).max = maxAlarm
        view.findViewById<SeekBar>(R.id.seekBarAlarm).progress = currentAlarm
        view.findViewById<SeekBar>(R.id.seekBarAlarm).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progressValue: Int, fromUser: Boolean) {
                // This also fires for programmatic changes (fromUser false), such as when the
                // master bar moves this bar. So currentAlarm follows those changes too.
                currentAlarm = progressValue
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The stream is changed only on release, not on every step of a drag. Flags 0
                // shows no system volume panel.
                audioManager!!.setStreamVolume(AudioManager.STREAM_ALARM, currentAlarm, 0)
            }
        })
    }

    private fun setVolumeCall(view: View) {
        maxCall = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
        currentCall = audioManager!!.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
        view.findViewById<SeekBar>(R.id.seekBarCall).max = maxCall
        view.findViewById<SeekBar>(R.id.seekBarCall).progress = currentCall
        view.findViewById<SeekBar>(R.id.seekBarCall).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progressValue: Int, fromUser: Boolean) {
                currentCall = progressValue
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                audioManager!!.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentCall, 0)
            }
        })
    }

    private fun setVolumeMusic(view: View) {
        maxMusic = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        currentMusic = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        view.findViewById<SeekBar>(R.id.seekBarMedia).max = maxMusic
        view.findViewById<SeekBar>(R.id.seekBarMedia).progress = currentMusic
        view.findViewById<SeekBar>(R.id.seekBarMedia).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progressValue: Int, fromUser: Boolean) {
                currentMusic = progressValue
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusic, 0)
            }
        })
    }

    private fun setVolumeRing(view: View) {
        maxRing = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_RING)
        currentRing = audioManager!!.getStreamVolume(AudioManager.STREAM_RING)
        view.findViewById<SeekBar>(R.id.seekBarRingtone).max = maxRing
        view.findViewById<SeekBar>(R.id.seekBarRingtone).progress = currentRing
        view.findViewById<SeekBar>(R.id.seekBarRingtone).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progressValue: Int, fromUser: Boolean) {
                currentRing = progressValue
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                audioManager!!.setStreamVolume(AudioManager.STREAM_RING, currentRing, 0)
            }
        })
    }

    private fun setVolumeAll(view: View) {

        // Lives only in this listener's closure. The master bar starts at the layout's progress,
        // not at a value derived from the streams.
        var percentAll = 0
        view.findViewById<SeekBar>(R.id.seekBarAll).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progressValue: Int, fromUser: Boolean) {
                // Integer division truncates at both steps. Example: master max 100 and progress
                // 37 give percentAll 37. With maxMusic 15, music becomes 15 * 37 / 100 = 555 / 100
                // = 5.
                percentAll = progressValue * 100 / view.findViewById<SeekBar>(R.id.seekBarAll).max
                // The progress is read back from the bar, so setStreamVolume gets the value the
                // bar accepted. Setting it also runs that bar's onProgressChanged, which keeps
                // currentCall in step.
                view.findViewById<SeekBar>(R.id.seekBarCall).progress = maxCall * percentAll / 100
                audioManager!!.setStreamVolume(AudioManager.STREAM_VOICE_CALL, view.findViewById<SeekBar>(R.id.seekBarCall).progress, 0)
                view.findViewById<SeekBar>(R.id.seekBarAlarm).progress = maxAlarm * percentAll / 100
                audioManager!!.setStreamVolume(AudioManager.STREAM_ALARM, view.findViewById<SeekBar>(R.id.seekBarAlarm).progress, 0)
                view.findViewById<SeekBar>(R.id.seekBarMedia).progress = maxMusic * percentAll / 100
                audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, view.findViewById<SeekBar>(R.id.seekBarMedia).progress, 0)
                view.findViewById<SeekBar>(R.id.seekBarRingtone).progress = maxRing * percentAll / 100
                audioManager!!.setStreamVolume(AudioManager.STREAM_RING, view.findViewById<SeekBar>(R.id.seekBarRingtone).progress, 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Nothing is done on release, because every change was already applied in
            // onProgressChanged.
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
}
