package com.dorsalin.volumebooster.booster

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView

import com.dorsalin.volumebooster.R
import com.solar.sdk.AdHelper

/**
 * Loading screen of a boost. Raises every stream to its maximum unless they are all there already
 * (BoosterFragment raises them first), then opens BoostedCompleteActivity.
 */
class CatLoading : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cat_loading)
        (findViewById<ImageView>(R.id.imgLoading).background as AnimationDrawable).start()

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (!BoosterFragment.isMaxSound(audioManager)) {
            for (stream in intArrayOf(AudioManager.STREAM_SYSTEM, AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING,
                    AudioManager.STREAM_ALARM, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_NOTIFICATION)) {
                audioManager.setStreamVolume(stream, audioManager.getStreamMaxVolume(stream), 0)
            }
        }
        // Started from the notification or the home-screen shortcut.
        if (intent.getBooleanExtra("showAds", false)) {
            AdHelper.showOneInterstitialAds(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID", "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID")
        }
        Handler().postDelayed({
            startActivity(Intent(this, BoostedCompleteActivity::class.java))
            finish()
        }, 2000)
    }
}
