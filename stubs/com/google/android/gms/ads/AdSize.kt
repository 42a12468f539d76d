// Stand-in for Google Mobile Ads' AdSize (play-services-ads is not served): only the size the app names.
package com.google.android.gms.ads

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}
