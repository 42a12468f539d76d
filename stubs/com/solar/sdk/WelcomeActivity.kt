// Stand-in for the ad SDK's splash screen (the SDK is not served): with no ad to show it hands on
// to nextActivity() once created.
package com.solar.sdk

import android.os.Bundle

abstract class WelcomeActivity : BaseActivity() {
    abstract fun getAdmobInterstitialAdKey(): String
    abstract fun getFbInterstitialAdKey(): String
    abstract fun getFbNativeAdKey(): String
    abstract fun getAdmobBannerKey(): String
    abstract fun nextActivity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nextActivity()
    }
}
