// Stand-in for the ad SDK's base activity (the SDK is not served): a plain AppCompatActivity.
package com.solar.sdk

import android.support.v7.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
