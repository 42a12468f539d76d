/*
 * Shows the screen reached after a boost: it loads a native ad into frame_ads, closes on imgClose,
 * and offers two switches that save a preference and apply it right away. Each switch is first set
 * from its stored PreManager flag and only then given its listener, so showing the saved state
 * does not fire the listener. Turning notify on posts the widget notification through
 * MainActivity, and turning it off cancels it. The shortcut switch does the same through
 * SettingFragment.
 */
package com.dorsalin.volumebooster.booster

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.widget.FrameLayout
import android.widget.ImageView

import com.facebook.ads.NativeAdView
import com.google.android.gms.ads.AdSize
import com.dorsalin.volumebooster.MainActivity
import com.dorsalin.volumebooster.R
import com.dorsalin.volumebooster.settings.SettingFragment
import com.dorsalin.volumebooster.utils.PreManager
import com.solar.sdk.AdHelper
import com.solar.sdk.BaseActivity

class BoostedCompleteActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boosted_complete)

        AdHelper.loadNativeAds(this,
                findViewById<FrameLayout>(R.id.frame_ads),
                "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID",
                "YOUR_ADMOB_NATIVE_AD_UNIT_ID",
                NativeAdView.Type.HEIGHT_300,
                AdSize.MEDIUM_RECTANGLE)

        findViewById<ImageView>(R.id.imgClose).setOnClickListener { finish() }

        // A missing key reads as false. The listener is attached after this line, so opening the
        // screen never reposts the notification.
        findViewById<SwitchCompat>(R.id.swNotify).isChecked = PreManager.get(this).getBoolean(PreManager.KEY_NOTIFY_WIDGET, false)
        findViewById<SwitchCompat>(R.id.swNotify).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The flag is saved before the notification is posted, so the stored value already
                // matches the switch when createWidgetNotification runs.
                PreManager.putBoolean(this,PreManager.KEY_NOTIFY_WIDGET, true)
                MainActivity.createWidgetNotification(this)
            } else {
                PreManager.putBoolean(this,PreManager.KEY_NOTIFY_WIDGET, false)
                // 5555 is the id of the widget notification
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(5555)
            }
        }

        // Same order as the notify switch: restore first, listen second, so opening the screen
        // never re-adds or removes the shortcut.
        findViewById<SwitchCompat>(R.id.swShortcut).isChecked = PreManager.get(this).getBoolean(PreManager.KEY_SHORTCUT, false)
        findViewById<SwitchCompat>(R.id.swShortcut).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                PreManager.putBoolean(this,PreManager.KEY_SHORTCUT, true)
                SettingFragment.addShortcut(this)
            } else {
                PreManager.putBoolean(this,PreManager.KEY_SHORTCUT, false)
                SettingFragment.removeShortcut(this)
            }
        }
    }

}
