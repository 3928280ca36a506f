// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service that is
// not served here: a plain stand-in. No ad is ever served: a banner stays empty and every load
// fails, on the main looper.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(adRequest: AdRequest) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete() }
    }
}

open class AdError(val message: String)

class LoadAdError(message: String) : AdError(message)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}

    open fun onAdShowedFullScreenContent() {}
}
