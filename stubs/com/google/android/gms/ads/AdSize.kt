// Stand-in for Google Mobile Ads' AdSize (play-services-ads is not served): only the size the app names.
package com.google.android.gms.ads

class AdSize private constructor() {
    companion object {
        val MEDIUM_RECTANGLE = AdSize()
    }
}
