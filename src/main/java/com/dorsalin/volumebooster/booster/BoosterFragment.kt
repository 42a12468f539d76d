/*
 * Provides the main boost screen. Its image runs a frame animation and, when tapped, raises six
 * audio streams (system, music, ring, alarm, voice call, notification) to their maximum. onResume
 * starts the AnimationDrawable behind imgBooster and onPause stops it, so that view's background
 * must be an AnimationDrawable or the cast throws. The AudioManager fetched in onCreateView is
 * shared by boostVolume and the isMaxSound check. The gift image opens an interstitial through
 * AdHelper.
 */
package com.dorsalin.volumebooster.booster

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.dorsalin.volumebooster.R
import com.solar.sdk.AdHelper

class BoosterFragment : Fragment() {
    /**
     * Null until onCreateView runs, so boostVolume and isMaxSound may only be reached once the
     * view exists.
     */
    private var audioManager: AudioManager? = null

    override fun onPause() {
        super.onPause()
        view!!.findViewById<AppCompatImageView>(R.id.imgBooster).background.run {
            (this as AnimationDrawable).stop()
        }
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<AppCompatImageView>(R.id.imgBooster).background.run {
            (this as AnimationDrawable).start()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        audioManager = activity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val view = inflater.inflate(R.layout.fragment_booster, container, false)
        view.findViewById<AppCompatImageView>(R.id.imgBooster).setOnClickListener {
            boostVolume()
        }
        view.findViewById<AppCompatImageView>(R.id.imgGift).setOnClickListener{
            AdHelper.showOneInterstitialAds(activity!!, "","")
        }
        return view
    }

    private fun boostVolume() {
        // Example: music at 10 of 15 with every other stream at its max makes isMaxSound false, so
        // all six streams are set to their maximum (music becomes 15) and CatLoading opens.
        if (!isMaxSound(audioManager)) {
            // A flags value of 0 changes the volume without showing the system volume panel or
            // playing a sound.
            audioManager!!.setStreamVolume(AudioManager.STREAM_SYSTEM, audioManager!!.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 0)
            audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0)
            audioManager!!.setStreamVolume(AudioManager.STREAM_RING, audioManager!!.getStreamMaxVolume(AudioManager.STREAM_RING), 0)
            audioManager!!.setStreamVolume(AudioManager.STREAM_ALARM, audioManager!!.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0)
            audioManager!!.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager!!.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0)
            audioManager!!.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager!!.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0)
            // CatLoading gets the extra showAds set to false.
            startActivity(Intent(activity, CatLoading::class.java)
                    .putExtra("showAds", false))
        } else {
            // Every stream is already at its maximum, so the user gets a toast and goes straight
            // to the completion screen, skipping CatLoading.
            Toast.makeText(activity, getString(R.string.max_volume), Toast.LENGTH_LONG).show()
            startActivity(Intent(activity, BoostedCompleteActivity::class.java))
        }
    }

    companion object {
        /**
         * True only when each of the six streams equals its own maximum. The && chain stops at the
         * first stream below its max. A null argument throws at the first !!, so callers must pass
         * a manager that has been set.
         */
        fun isMaxSound(audioManager: AudioManager?) = (audioManager!!.getStreamVolume(AudioManager.STREAM_SYSTEM) == audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)
                && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                && audioManager.getStreamVolume(AudioManager.STREAM_RING) == audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)
                && audioManager.getStreamVolume(AudioManager.STREAM_ALARM) == audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
                && audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) == audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
                && audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION))

    }
}
