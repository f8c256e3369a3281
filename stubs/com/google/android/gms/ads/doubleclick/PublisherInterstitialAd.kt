// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the interstitial is
// loaded as soon as it is asked for, and show() opens and closes it at once through its listener.
package com.google.android.gms.ads.doubleclick

import android.content.Context
import com.google.android.gms.ads.AdListener

class PublisherInterstitialAd(context: Context) {
    private var adUnitId: String? = null
    private var adListener: AdListener? = null

    var isLoaded = false
        private set

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setAdListener(adListener: AdListener) {
        this.adListener = adListener
    }

    fun loadAd(request: PublisherAdRequest) {
        isLoaded = true
    }

    fun show() {
        isLoaded = false
        adListener?.onAdOpened()
        adListener?.onAdClosed()
    }
}
