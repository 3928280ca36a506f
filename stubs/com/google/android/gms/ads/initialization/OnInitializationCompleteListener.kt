// Part of the stand-in for Google Mobile Ads (see Ads.kt): told when MobileAds.initialize is done.
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}
