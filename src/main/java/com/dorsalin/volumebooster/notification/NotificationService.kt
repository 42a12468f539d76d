/*
 * Carries out commands sent to a started service. Each start reads the intent's action and does
 * one of four things: sets six audio streams to zero, sets them to half their maximum, or opens
 * one of two activities. The AudioManager is fetched again on every start and saved in a field
 * before any branch uses it. The action strings come from MainActivity, so senders must use those
 * constants for any branch to run.
 */
package com.dorsalin.volumebooster.notification

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.IBinder
import com.dorsalin.volumebooster.MainActivity
import com.dorsalin.volumebooster.booster.CatLoading

class NotificationService : Service() {

    /**
     * Assigned at the top of each onStartCommand; the !! uses below depend on that order.
     */
    private var audioManager: AudioManager? = null
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Sent on every start before the action is checked, so it also runs for null or unknown
        // actions.
        sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        try {
            // A null intent throws here and is caught below, so nothing changes. An action that
            // matches no branch is also ignored.
            when (intent!!.action) {
                MainActivity.ACTION_SILENT -> {
                    // Flag 0 sets the volume without showing the volume panel or playing a sound.
                    audioManager!!.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0)
                    audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
                    audioManager!!.setStreamVolume(AudioManager.STREAM_RING, 0, 0)
                    audioManager!!.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0)
                    audioManager!!.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0)
                    audioManager!!.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0)
                }
                MainActivity.ACTION_NORMAL -> {
                    // Integer division rounds down: a maximum of 15 gives 7, and a maximum of 7
                    // gives 3.
                    audioManager!!.setStreamVolume(
                        AudioManager.STREAM_SYSTEM,
                        audioManager!!.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) / 2,
                        0
                    )
                    audioManager!!.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
                        0
                    )
                    audioManager!!.setStreamVolume(
                        AudioManager.STREAM_RING,
                        audioManager!!.getStreamMaxVolume(AudioManager.STREAM_RING) / 2,
                        0
                    )
                    audioManager!!.setStreamVolume(
                        AudioManager.STREAM_ALARM,
                        audioManager!!.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 2,
                        0
                    )
                    audioManager!!.setStreamVolume(
                        AudioManager.STREAM_VOICE_CALL,
                        audioManager!!.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) / 2,
                        0
                    )
                    audioManager!!.setStreamVolume(
                        AudioManager.STREAM_NOTIFICATION,
                        audioManager!!.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) / 2,
                        0
                    )
                }
                MainActivity.ACTION_BOOST -> {
                    // NEW_TASK is needed to start an activity from a service. CLEAR_TOP reuses an
                    // existing CatLoading rather than stacking another one.
                    startActivity(Intent(this, CatLoading::class.java)
                        .putExtra("showAds", true)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                }
                MainActivity.ACTION_SETTING -> {
                    startActivity(Intent(this, MainActivity::class.java)
                        .putExtra("setting", 3)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                }
            }
        } catch (e: NullPointerException) {
            e.message
        }
        // START_STICKY asks the system to restart the service after it is killed. A restart may
        // deliver a null intent, which the catch absorbs.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder {
        TODO("not implemented")
    }
}
