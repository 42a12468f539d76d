// Stand-in for the ad SDK's helper (the SDK is not served): no network, each call is logged and
// nothing is shown.
package com.solar.sdk

import android.app.Activity
import android.util.Log
import android.widget.FrameLayout
import com.facebook.ads.NativeAdView
import com.google.android.gms.ads.AdSize

class AdHelper {
    companion object {
        private val TAG = "AdHelper"

        fun loadNativeAds(activity: Activity, frame: FrameLayout, fbKey: String, admobKey: String,
                          type: NativeAdView.Type, adSize: AdSize) {
            Log.i(TAG, "loadNativeAds in " + activity.localClassName + ": no ad shown")
        }

        fun loadBannerAds(activity: Activity, frame: FrameLayout, fbKey: String, admobKey: String) {
            Log.i(TAG, "loadBannerAds in " + activity.localClassName + ": no ad shown")
        }

        fun showOneInterstitialAds(activity: Activity, fbKey: String, admobKey: String) {
            Log.i(TAG, "showOneInterstitialAds in " + activity.localClassName + ": no ad shown")
        }
    }
}
