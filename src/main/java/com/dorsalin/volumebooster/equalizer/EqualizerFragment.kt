/*
 * Runs an equalizer screen with a small music player: five vertical bars drive bands 0 to 4 of an
 * android.media.audiofx.Equalizer on audio session 0, and their positions are saved through
 * PreManager and restored when the view is built. A bar's progress is always the band level plus
 * 1500, so progress 1500 is level 0 and progress 1800 is level 300 millibels. onCreateView wires
 * things in order: the equalizer comes first because the bar setup reads its bands, then the
 * preset button, the enable switch and the player. Song and preset choices come back from other
 * activities into onActivityResult under request codes 1 and 123. While a song plays, a Handler
 * re-posts a runnable every 100 ms to move the song bar and the time labels.
 */
package com.dorsalin.volumebooster.equalizer

import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaPlayer
import android.media.audiofx.Equalizer
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar
import com.dorsalin.volumebooster.R
import com.dorsalin.volumebooster.equalizer.music.MusicActivity
import com.dorsalin.volumebooster.equalizer.music.MusicAdapter
import com.dorsalin.volumebooster.utils.Helpers
import com.dorsalin.volumebooster.utils.PreManager
import com.solar.sdk.AdHelper

import java.io.IOException

/**
 * Acts as the listener for all six seek bars; each callback branches on the bar's id, and an id
 * with no branch is ignored.
 */
class EqualizerFragment : Fragment(), SeekBar.OnSeekBarChangeListener {
    /**
     * Null when the device could not build an equalizer. initEqualizer replaces it on each preset
     * pick, so listeners read this field each time instead of keeping their own reference.
     */
    private var mEqualizer: Equalizer? = null
    private var mediaPlayer: MediaPlayer? = null


    /**
     * The song chosen in MusicActivity; while it is null, the play button opens the picker instead
     * of toggling playback.
     */
    private var musicObject: MusicAdapter.MusicObject? = null
    /**
     * Created on the thread that builds the fragment, so the timer task runs on that thread's
     * looper and can update views.
     */
    private val mHandler = Handler()

    //time forward and backward 5s
    private val seekForwardTime = 5000
    private val seekBackwardTime = 5000

    /**
     * Re-posts itself every 100 ms. If the player throws IllegalStateException for duration or
     * position, or the view is gone, the exception is swallowed and nothing re-posts the task, so
     * the loop stops.
     */
    private val mUpdateTimeTask = object : Runnable {
        @SuppressLint("SetTextI18n")
        override fun run() {
            try {
                val totalDuration = mediaPlayer!!.duration
                val currentDuration = mediaPlayer!!.currentPosition
                // Displaying time completed playing
                view!!.findViewById<TextView>(R.id.tvEndTime).text =
                        "" + Helpers.milliSecondsToTimer(totalDuration)
                view!!.findViewById<TextView>(R.id.tvStartTime).text =
                        "" + Helpers.milliSecondsToTimer(currentDuration)
                // Updating progress bar
                val progress = Helpers.getProgressPercentage(currentDuration, totalDuration)
                // The bar's value comes from Helpers.getProgressPercentage, so the song bar's
                // scale must match what that helper and Helpers.progressToTimer use.
                view!!.findViewById<SeekBar>(R.id.sbPlaySong).progress = progress
                // Running this thread after 100 milliseconds
                mHandler.postDelayed(this, 100)
            } catch (e: IllegalStateException) {
                e.message
            } catch (e: KotlinNullPointerException) {
                e.message
            }
        }
    }

    /**
     * Fires for user drags and for progress set in code alike, because fromUser is not checked;
     * onActivityResult relies on this to push preset levels back and refresh the dB labels.
     * Example: progress 1200 sets the band to -300.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (seekBar!!.id) {
            R.id.sbEqualizer1 -> {
                // The label reads the level back from the equalizer instead of using the requested
                // value, so it shows the level the effect actually holds.
                mEqualizer!!.setBandLevel(0, (progress - 1500).toShort())
                view!!.findViewById<TextView>(R.id.tvEqualizerDb1).text =
                        Helpers.convertBenToDB(mEqualizer!!.getBandLevel(0).toString())
            }
            R.id.sbEqualizer2 -> {
                mEqualizer!!.setBandLevel(1, (progress - 1500).toShort())
                view!!.findViewById<TextView>(R.id.tvEqualizerDb2).text =
                        Helpers.convertBenToDB(mEqualizer!!.getBandLevel(1).toString())
            }
            R.id.sbEqualizer3 -> {
                mEqualizer!!.setBandLevel(2, (progress - 1500).toShort())
                view!!.findViewById<TextView>(R.id.tvEqualizerDb3).text =
                        Helpers.convertBenToDB(mEqualizer!!.getBandLevel(2).toString())
            }
            R.id.sbEqualizer4 -> {
                mEqualizer!!.setBandLevel(3, (progress - 1500).toShort())
                view!!.findViewById<TextView>(R.id.tvEqualizerDb4).text =
                        Helpers.convertBenToDB(mEqualizer!!.getBandLevel(3).toString())
            }
            R.id.sbEqualizer5 -> {
                mEqualizer!!.setBandLevel(4, (progress - 1500).toShort())
                view!!.findViewById<TextView>(R.id.tvEqualizerDb5).text =
                        Helpers.convertBenToDB(mEqualizer!!.getBandLevel(4).toString())
            }
        }
    }

    /**
     * Stops the timer while the song bar is dragged, so the 100 ms updates do not pull the thumb
     * away from the finger.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        when (seekBar!!.id) {
            R.id.sbPlaySong -> mHandler.removeCallbacks(mUpdateTimeTask)
        }
    }

    /**
     * Band bars are saved only on release, not on every progress step. The raw progress, which is
     * level plus 1500, is stored, and that is the form initSeekBarAndText reads back.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        when (seekBar!!.id) {
            R.id.sbEqualizer1 -> {
                // Runs before the save, so the preset label switches to Custom on the first manual
                // change.
                initStateCustom()
                PreManager.putInt(
                        activity!!,
                        PreManager.KEY_EQUALIZER_1,
                        view!!.findViewById<VerticalSeekBar>(R.id.sbEqualizer1).progress
                )
            }
            R.id.sbEqualizer2 -> {
                initStateCustom()
                PreManager.putInt(
                        activity!!,
                        PreManager.KEY_EQUALIZER_2,
                        view!!.findViewById<VerticalSeekBar>(R.id.sbEqualizer2).progress
                )

            }
            R.id.sbEqualizer3 -> {
                initStateCustom()
                PreManager.putInt(
                        activity!!,
                        PreManager.KEY_EQUALIZER_3,
                        view!!.findViewById<VerticalSeekBar>(R.id.sbEqualizer3).progress
                )

            }
            R.id.sbEqualizer4 -> {
                initStateCustom()
                PreManager.putInt(
                        activity!!,
                        PreManager.KEY_EQUALIZER_4,
                        view!!.findViewById<VerticalSeekBar>(R.id.sbEqualizer4).progress
                )

            }
            R.id.sbEqualizer5 -> {
                initStateCustom()
                PreManager.putInt(
                        activity!!,
                        PreManager.KEY_EQUALIZER_5,
                        view!!.findViewById<VerticalSeekBar>(R.id.sbEqualizer5).progress
                )

            }
            // Converts the released position to milliseconds through Helpers.progressToTimer,
            // seeks there, and restarts the timer that onStartTrackingTouch stopped.
            R.id.sbPlaySong -> {
                mHandler.removeCallbacks(mUpdateTimeTask)
                val totalDuration = mediaPlayer!!.duration
                val currentPosition = Helpers.progressToTimer(
                        view!!.findViewById<SeekBar>(R.id.sbPlaySong).progress,
                        totalDuration
                )
                mediaPlayer!!.seekTo(currentPosition)
                updateProgressBar()
            }
        }
    }

    /**
     * Acts only while the custom flag is still false, so repeated drags do not rewrite the name;
     * onActivityResult clears the flag again when a preset is picked.
     */
    private fun initStateCustom() {
        when (PreManager.get(activity!!).getBoolean(PreManager.KEY_STATE_CUSTOM, false)) {
            false -> {
                view!!.findViewById<Button>(R.id.btnPresetType).text = "Custom"

                PreManager.putString(activity!!, PreManager.KEY_NAME_PRESET, "Custom")
                PreManager.putBoolean(activity!!, PreManager.KEY_STATE_CUSTOM, true)
            }
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_equalizer, container, false)
        // The preset button shows the last saved preset name, or Default if none was saved.
        view.findViewById<Button>(R.id.btnPresetType).text = PreManager.get(activity!!)
                .getString(PreManager.KEY_NAME_PRESET, "Default")
        // Must run before initSeekBarAndText, which reads band ranges and levels from mEqualizer.
        // The fragment's view is still null at this point, so the new equalizer starts enabled.
        initEqualizer()
        initSeekBarAndText(view)
        initSpinTypeMusic(view)
        // Checks the switch before its listener is attached, so no callback fires during setup.
        initStateEqualizer(view)
        initPlayer(view)
        return view
    }

    /**
     * Builds one player per view; playSong reuses it through reset for each new song.
     */
    private fun initPlayer(view: View) {
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                //play image
                this@EqualizerFragment.view!!.findViewById<ImageView>(R.id.imgPlay)
                        .setImageResource(R.mipmap.ic_play)
                // Rewinding on completion lets the next tap on play start the song from the
                // beginning.
                mp.seekTo(0)
            }
        })
        view.findViewById<ImageView>(R.id.imgPlay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // With no song chosen yet there is nothing to play, so the tap opens the picker
                // under request code 1.
                if (musicObject == null) {
                    val intent = Intent(activity, MusicActivity::class.java)
                    startActivityForResult(intent, 1)
                } else {
                    if (mediaPlayer!!.isPlaying) {
                        mediaPlayer!!.pause()
                        //play image
                        this@EqualizerFragment.view!!.findViewById<ImageView>(R.id.imgPlay)
                                .setImageResource(R.mipmap.ic_play)
                    } else {
                        mediaPlayer!!.start()
                        //pause image
                        this@EqualizerFragment.view!!.findViewById<ImageView>(R.id.imgPlay)
                                .setImageResource(R.mipmap.ic_pause)
                    }
                }
            }
        })

        // Always opens the picker, even while a song is loaded; the result replaces the current
        // song in onActivityResult.
        view.findViewById<ImageView>(R.id.imgPlayList).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val intent = Intent(activity, MusicActivity::class.java)
                startActivityForResult(intent, 1)
            }
        })

        // Example: at position 58000 ms with a duration of 60000 ms, the target is 63000, which is
        // past the end, so the player seeks to 60000.
        view.findViewById<ImageView>(R.id.imgForward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // get current song position
                val currentPosition = mediaPlayer!!.currentPosition
                // check if seekForward time is lesser than song duration
                if (currentPosition + seekForwardTime <= mediaPlayer!!.duration) {
                    // forward song
                    mediaPlayer!!.seekTo(currentPosition + seekForwardTime)
                } else {
                    // forward to end position
                    mediaPlayer!!.seekTo(mediaPlayer!!.duration)
                }
            }
        })
        // Example: at position 3000 ms the target is -2000, so the player seeks to 0 instead.
        view.findViewById<ImageView>(R.id.imgRewind).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // get current song position
                val currentPosition = mediaPlayer!!.currentPosition
                // check if seekBackward time is greater than 0 sec
                if (currentPosition - seekBackwardTime >= 0) {
                    // rewind song
                    mediaPlayer!!.seekTo(currentPosition - seekBackwardTime)
                } else {
                    // backward to starting position
                    mediaPlayer!!.seekTo(0)
                }
            }
        })
    }

    /**
     * reset clears the previous song and prepare blocks until the new source is ready. A bad path
     * or state is printed, and the icon and timer are left as they were.
     */
    private fun playSong(path: String) {
        try {
            mediaPlayer!!.reset()
            mediaPlayer!!.setDataSource(path)
            mediaPlayer!!.prepare()
            mediaPlayer!!.start()
            // Changing Button Image to pause image
            view!!.findViewById<ImageView>(R.id.imgPlay).setImageResource(R.mipmap.ic_pause)

            // Updating progress bar
            updateProgressBar()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the native player and equalizer once the fragment is destroyed.
        mediaPlayer!!.release()
        mEqualizer?.release()
    }


    /**
     * Takes the inflated view because the fragment's view is not set yet during onCreateView; the
     * listener keeps this reference.
     */
    private fun initStateEqualizer(view: View) {
        view.findViewById<SwitchCompat>(R.id.swEnable).isChecked = true
        // Reads mEqualizer on each toggle, so it acts on whichever equalizer initEqualizer created
        // last.
        view.findViewById<SwitchCompat>(R.id.swEnable).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // The equalizer follows the switch, and so do the seek bars.
                mEqualizer?.enabled = isChecked
                if (!isChecked) {
                    view.findViewById<VerticalSeekBar>(R.id.sbEqualizer1).isEnabled = false
                    view.findViewById<VerticalSeekBar>(R.id.sbEqualizer2).isEnabled = false
                    view.findViewById<VerticalSeekBar>(R.id.sbEqualizer3).isEnabled = false
                    view.findViewById<VerticalSeekBar>(R.id.sbEqualizer4).isEnabled = false
                    view.findViewById<VerticalSeekBar>(R.id.sbEqualizer5).isEnabled = false
                } else {
                    view.findViewById<VerticalSeekBar>(R.id.sbEqualizer1).isEnabled = true
                    view.findViewById<VerticalSeekBar>(R.id.sbEqualizer2).isEnabled = true
                    view.findViewById<VerticalSeekBar>(R.id.sbEqualizer3).isEnabled = true
                    view.findViewById<VerticalSeekBar>(R.id.sbEqualizer4).isEnabled = true
                    view.findViewById<VerticalSeekBar>(R.id.sbEqualizer5).isEnabled = true
                }
            }
        })
    }


    /**
     * Called at creation and on every preset pick. The previous effect is released first, so its
     * native resources are not held alongside the new one.
     */
    private fun initEqualizer() {
        try {
            mEqualizer?.release()
            // Cleared before construction, so that if the constructor throws
            // UnsupportedOperationException the field is null and not a released object.
            mEqualizer = null
            // Priority 0 on audio session 0, which the Equalizer API treats as the global output
            // mix.
            mEqualizer = Equalizer(0, 0)
            // A new one keeps the switch's state; before the view exists, it starts enabled.
            mEqualizer!!.enabled = view?.findViewById<SwitchCompat>(R.id.swEnable)?.isChecked ?: true
        } catch (e: UnsupportedOperationException) {
            e.printStackTrace()
        }

    }

    @SuppressLint("RestrictedApi")
    private fun initSpinTypeMusic(view: View) {
        // Request code 123 marks a preset pick in onActivityResult.
        view.findViewById<Button>(R.id.btnPresetType).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val intent = Intent(activity!!, PresetActivity::class.java)
                startActivityForResult(intent, 123)
            }
        })
    }


    private fun initSeekBarAndText(view: View) {
        // Without an equalizer on the device, the band bars and labels are left unset.
        if (mEqualizer != null) {
            // getBandFreqRange returns the band's lower and upper edges in milliHertz; only the
            // lower edge, index 0, is shown.
            view.findViewById<TextView>(R.id.tvEqualizerHz1).text =
                    Helpers.convertHzToKHz(mEqualizer!!.getBandFreqRange(0.toShort())[0].toString())
            view.findViewById<TextView>(R.id.tvEqualizerHz2).text =
                    Helpers.convertHzToKHz(mEqualizer!!.getBandFreqRange(1.toShort())[0].toString())
            view.findViewById<TextView>(R.id.tvEqualizerHz3).text =
                    Helpers.convertHzToKHz(mEqualizer!!.getBandFreqRange(2.toShort())[0].toString())
            view.findViewById<TextView>(R.id.tvEqualizerHz4).text =
                    Helpers.convertHzToKHz(mEqualizer!!.getBandFreqRange(3.toShort())[0].toString())
            view.findViewById<TextView>(R.id.tvEqualizerHz5).text =
                    Helpers.convertHzToKHz(mEqualizer!!.getBandFreqRange(4.toShort())[0].toString())

            // With no saved value, the default is the band's current level plus 1500, so
            // subtracting 1500 gives the live level back. A saved 1800 is shown as level 300.
            view.findViewById<TextView>(R.id.tvEqualizerDb1).text =
                    Helpers.convertBenToDB((PreManager.get(activity!!)
                            .getInt(
                                    PreManager.KEY_EQUALIZER_1,
                                    mEqualizer!!.getBandLevel(0.toShort()) + 1500
                            ) - 1500).toString())
            view.findViewById<TextView>(R.id.tvEqualizerDb2).text =
                    Helpers.convertBenToDB((PreManager.get(activity!!)
                            .getInt(
                                    PreManager.KEY_EQUALIZER_2,
                                    mEqualizer!!.getBandLevel(1.toShort()) + 1500
                            ) - 1500).toString())
            view.findViewById<TextView>(R.id.tvEqualizerDb3).text =
                    Helpers.convertBenToDB((PreManager.get(activity!!)
                            .getInt(
                                    PreManager.KEY_EQUALIZER_3,
                                    mEqualizer!!.getBandLevel(2.toShort()) + 1500
                            ) - 1500).toString())
            view.findViewById<TextView>(R.id.tvEqualizerDb4).text =
                    Helpers.convertBenToDB((PreManager.get(activity!!)
                            .getInt(
                                    PreManager.KEY_EQUALIZER_4,
                                    mEqualizer!!.getBandLevel(3.toShort()) + 1500
                            ) - 1500).toString())
            view.findViewById<TextView>(R.id.tvEqualizerDb5).text =
                    Helpers.convertBenToDB((PreManager.get(activity!!)
                            .getInt(
                                    PreManager.KEY_EQUALIZER_5,
                                    mEqualizer!!.getBandLevel(4.toShort()) + 1500
                            ) - 1500).toString())

            // The same saved or default value becomes the bar position, so each bar agrees with
            // its label.
            view.findViewById<VerticalSeekBar>(R.id.sbEqualizer1).progress =
                    PreManager.get(activity!!)
                            .getInt(
                                    PreManager.KEY_EQUALIZER_1,
                                    mEqualizer!!.getBandLevel(0.toShort()) + 1500
                            )
            view.findViewById<VerticalSeekBar>(R.id.sbEqualizer2).progress =
                    PreManager.get(activity!!)
                            .getInt(
                                    PreManager.KEY_EQUALIZER_2,
                                    mEqualizer!!.getBandLevel(1.toShort()) + 1500
                            )
            view.findViewById<VerticalSeekBar>(R.id.sbEqualizer3).progress =
                    PreManager.get(activity!!)
                            .getInt(
                                    PreManager.KEY_EQUALIZER_3,
                                    mEqualizer!!.getBandLevel(2.toShort()) + 1500
                            )
            view.findViewById<VerticalSeekBar>(R.id.sbEqualizer4).progress =
                    PreManager.get(activity!!)
                            .getInt(
                                    PreManager.KEY_EQUALIZER_4,
                                    mEqualizer!!.getBandLevel(3.toShort()) + 1500
                            )
            view.findViewById<VerticalSeekBar>(R.id.sbEqualizer5).progress =
                    PreManager.get(activity!!)
                            .getInt(
                                    PreManager.KEY_EQUALIZER_5,
                                    mEqualizer!!.getBandLevel(4.toShort()) + 1500
                            )
            // The restored levels go to the equalizer as well, since no listener is attached yet.
            intArrayOf(R.id.sbEqualizer1, R.id.sbEqualizer2, R.id.sbEqualizer3, R.id.sbEqualizer4, R.id.sbEqualizer5)
                    .forEachIndexed { band, id ->
                        val progress = view.findViewById<VerticalSeekBar>(id).progress
                        mEqualizer!!.setBandLevel(band.toShort(), (progress - 1500).toShort())
                    }

            // Listeners are attached only after the positions are set, so restoring them does not
            // trigger onProgressChanged or save anything.
            view.findViewById<VerticalSeekBar>(R.id.sbEqualizer1).setOnSeekBarChangeListener(this)
            view.findViewById<VerticalSeekBar>(R.id.sbEqualizer2).setOnSeekBarChangeListener(this)
            view.findViewById<VerticalSeekBar>(R.id.sbEqualizer3).setOnSeekBarChangeListener(this)
            view.findViewById<VerticalSeekBar>(R.id.sbEqualizer4).setOnSeekBarChangeListener(this)
            view.findViewById<VerticalSeekBar>(R.id.sbEqualizer5).setOnSeekBarChangeListener(this)
        }
        // The song bar gets its listener even without an equalizer. It stays disabled until
        // onActivityResult loads a song.
        view.findViewById<SeekBar>(R.id.sbPlaySong).setOnSeekBarChangeListener(this)

        view.findViewById<SeekBar>(R.id.sbPlaySong).isEnabled = false
    }


    /**
     * Update timer on seekbar
     */
    private fun updateProgressBar() {
        // The first tick comes 100 ms later; after that mUpdateTimeTask keeps itself going.
        mHandler.postDelayed(mUpdateTimeTask, 100)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            try {
                // If data is missing, data!! throws NullPointerException, which is caught below,
                // and the current song and title stay as they were.
                musicObject =
                        data!!.getSerializableExtra("music")
                                as MusicAdapter.MusicObject
                view!!.findViewById<TextView>(R.id.tvSong).text = musicObject!!.titleMusic
                // The song bar is enabled only here, once a song is set, so seeking never happens
                // before a source is loaded.
                view!!.findViewById<SeekBar>(R.id.sbPlaySong).isEnabled = true
                playSong(musicObject!!.mediaData)
            } catch (e: NullPointerException) {
                e.message
            }

            // Sits outside the try, so it runs whether or not a song came back.
            AdHelper.showOneInterstitialAds(
                    activity!!,
                    "FAN_PLACEMENT_ID_MUSIC",
                    "ca-app-pub-0000000000000000/0000000000"
            )
        } else if (requestCode == 123) {
            // Shown before the preset is applied, whatever the result holds.
            AdHelper.showOneInterstitialAds(
                    activity!!,
                    "FAN_PLACEMENT_ID_PRESET",
                    "ca-app-pub-0000000000000000/0000000000"
            )
            try {
                // With no position extra, preset 0 is used; with no data, the equalizer is kept.
                val position = data!!.getIntExtra("position", 0)
                // A fresh equalizer is built before usePreset. It takes the switch's current
                // state, and the switch listener picks it up through the field.
                initEqualizer()
                view!!.findViewById<Button>(R.id.btnPresetType).text =
                        mEqualizer!!.getPresetName(position.toShort())
                mEqualizer!!.usePreset(position.toShort())
                // Setting progress fires onProgressChanged, which writes the level (progress minus
                // 1500) back to the same band and refreshes its dB label. A preset level of -300
                // becomes progress 1200.
                view!!.findViewById<VerticalSeekBar>(R.id.sbEqualizer1).progress =
                        mEqualizer!!.getBandLevel(0.toShort()) + 1500
                view!!.findViewById<VerticalSeekBar>(R.id.sbEqualizer2).progress =
                        mEqualizer!!.getBandLevel(1.toShort()) + 1500
                view!!.findViewById<VerticalSeekBar>(R.id.sbEqualizer3).progress =
                        mEqualizer!!.getBandLevel(2.toShort()) + 1500
                view!!.findViewById<VerticalSeekBar>(R.id.sbEqualizer4).progress =
                        mEqualizer!!.getBandLevel(3.toShort()) + 1500
                view!!.findViewById<VerticalSeekBar>(R.id.sbEqualizer5).progress =
                        mEqualizer!!.getBandLevel(4.toShort()) + 1500

                val name = mEqualizer!!.getPresetName(position.toShort())

                // The preset name and the five bar positions are saved, so initSeekBarAndText
                // restores this preset on the next view.
                PreManager.putString(activity!!, PreManager.KEY_NAME_PRESET, name)
                PreManager.putInt(
                        activity!!, PreManager.KEY_EQUALIZER_1,
                        view!!.findViewById<VerticalSeekBar>(R.id.sbEqualizer1).progress
                )
                PreManager.putInt(
                        activity!!, PreManager.KEY_EQUALIZER_2,
                        view!!.findViewById<VerticalSeekBar>(R.id.sbEqualizer2).progress
                )
                PreManager.putInt(
                        activity!!, PreManager.KEY_EQUALIZER_3,
                        view!!.findViewById<VerticalSeekBar>(R.id.sbEqualizer3).progress
                )
                PreManager.putInt(
                        activity!!, PreManager.KEY_EQUALIZER_4,
                        view!!.findViewById<VerticalSeekBar>(R.id.sbEqualizer4).progress
                )
                PreManager.putInt(
                        activity!!, PreManager.KEY_EQUALIZER_5,
                        view!!.findViewById<VerticalSeekBar>(R.id.sbEqualizer5).progress
                )

                // Clearing the flag lets the next manual drag switch the label to Custom again
                // through initStateCustom.
                if (PreManager.get(activity!!).getBoolean(PreManager.KEY_STATE_CUSTOM, false)) {
                    PreManager.putBoolean(activity!!, PreManager.KEY_STATE_CUSTOM, false)
                }

            } catch (e: NullPointerException) {
                // If no equalizer could be built, the first mEqualizer!! throws
                // NullPointerException and the bars keep their old positions and saved values.
                e.message
            } catch (e: UnsupportedOperationException) {
                e.message
            }

        }
    }
}
