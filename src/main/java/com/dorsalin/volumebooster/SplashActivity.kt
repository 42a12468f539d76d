/*
 * Splash screen built on WelcomeActivity that supplies its ad keys and, when it is done, opens
 * MainActivity.
 */
package com.dorsalin.volumebooster

import android.content.Intent

import com.solar.sdk.WelcomeActivity

class SplashActivity : WelcomeActivity() {
    override fun getAdmobInterstitialAdKey(): String {
        return "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID"
    }

    override fun getFbInterstitialAdKey(): String {
        return "YOUR_FB_INTERSTITIAL_PLACEMENT_ID"
    }

    override fun getFbNativeAdKey(): String {
        return "YOUR_FB_NATIVE_PLACEMENT_ID"
    }

    override fun getAdmobBannerKey(): String {
        return "YOUR_ADMOB_BANNER_AD_UNIT_ID"
    }

    /**
     * Finishing first keeps the splash off the back stack, so back from MainActivity does not
     * return here.
     */
    override fun nextActivity() {
        finish()
        startActivity(Intent(this, MainActivity::class.java))
    }
}
